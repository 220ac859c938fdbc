/*
 * Runs child actions one after another: only the first child is updated, it is removed once done,
 * and the stack finishes when none remain. isType and findType search the stack's own type first,
 * then the children. isBlocking reports the current head's state.
 */
package unnamed;

public final class SceneStack extends Action {
	private ObjectList children = new ObjectList((byte)3, (byte)5, 10)
    ;
	public SceneStack(DogSession dog) {
		super(Action.ACTION_TYPE_36, dog);
	}
	public final void addChild(Action action) {
		children.add(action);
	}
	public final boolean isType(byte type) {
		boolean foundType = super.type == type;
		if (!foundType) {
			for (int i = 0; i < children.size; i++) {
				final Action a = (Action)children.toArray()[i];
				if (a.type == type) {
					foundType = true;
				}
			}
		}
		return foundType;
	}
	public final Action findType(byte type) {
		Action found = super.type == type ? this : null;
		if (found == null) {
			for (int headIndex = 0; headIndex < children.size; headIndex++) {
				final Action a = (Action)children.toArray()[headIndex];
				if (a.type == type) {
					found = a;
					break;
				}
			}
		}
		return found;
	}
	public final void update(long timeStep) {
		if (super.done) {
			return;
		}
		if (children.size == 0) {
			super.finish();
		} else {
			// Removing the finished head lets the next child start on the following update, not in
			// the same one.
			Action head = (Action)children.toArray()[0];
			head.update(timeStep);
			if (head.isDone()) {
				children.removeAt(0);
			}
		}
	}
	public final boolean isBlocking() {
		if (children.size > 0) {
			Action head = (Action)children.toArray()[0];
			return head.isBlocking();
		} else {
			return false;
		}
	}
}

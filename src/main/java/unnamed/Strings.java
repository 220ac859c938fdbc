// Text ids, sound ids, tile positions, resource lists and lookup tables shared by the game.
package unnamed;

/**
 * Holds only static constants and tables, with no instance state. Java runs static field
 * initializers and the static block in the order they are written. So the tables built by table()
 * and the empty lists already exist when the block at the end fills priorityTable, actionNames,
 * spriteImages, itemPrices and itemQuantities. The block must stay below every field it reads,
 * itemNames above all.
 */
public final class Strings {
    // Text ids: indexes into ResourceCache.strings (texts_<lang>.bin), numbered 0..177 here. The
    // item and shop text tables below continue with ids 178..258.
    public static final int abortLabel = 0;
    /**
     * The values run from 0 with no gap or repeat, one per name. Names with similar meaning are
     * still distinct ids: back 7, BACK_LABEL 8, backLabel 9, LABEL_BACK 58 and textBack 156 each
     * pick their own text. Renumbering one id shifts every later text.
     */
    public static final int about = 1;
    public static final int aboutFooter = 2;
    public static final int aboutText = 3;
    public static final int ALTERNATE_DIGITS_HINT = 4;
    public static final int archiveItem = 5;
    public static final int avatarsTitle = 6;
    public static final int back = 7;
    public static final int BACK_LABEL = 8;
    public static final int backLabel = 9;
    public static final int balanceSeparator = 10;
    public static final int bonusOptionText = 11;
    public static final int buttonExit = 12;
    public static final int buttonHint = 13;
    public static final int buttonLater = 14;
    public static final int buttonNext = 15;
    public static final int buttonOk = 16;
    public static final int buyLabel = 17;
    public static final int cancelLabel = 18;
    public static final int captionLevel = 19;
    public static final int captionMoves = 20;
    public static final int captionScore = 21;
    public static final int captionTime = 22;
    public static final int changeHint = 23;
    public static final int CLOSE = 24;
    public static final int codeLabel = 25;
    public static final int confirmLabel = 26;
    public static final int continueGame = 27;
    public static final int creditsLabel = 28;
    public static final int CURRENCY_HINT = 29;
    public static final int CURRENCY_TITLE = 30;
    public static final int DIALOG_TITLE = 31;
    public static final int DIGITS_HINT = 32;
    public static final int dirtHintText = 33;
    public static final int doneText = 34;
    public static final int EVENT_ONE = 35;
    public static final int EVENT_TWO = 36;
    public static final int exchangeSuffix = 37;
    public static final int exchangeText = 38;
    public static final int exhaustedHintText = 39;
    public static final int exit = 40;
    public static final int exitPrompt = 41;
    public static final int fieldHint = 42;
    public static final int guide = 43;
    public static final int help = 44;
    public static final int HELP_TEXT = 45;
    public static final int helpLabel = 46;
    public static final int helpText = 47;
    public static final int HINT_TEXT = 48;
    public static final int hintCoinLimit = 49;
    public static final int hintGameOver = 50;
    public static final int hintLeftSlot = 51;
    public static final int hintPetBought = 52;
    public static final int hintRightSlot = 53;
    public static final int hintStart = 54;
    public static final int hintTapHeroes = 55;
    public static final int hitLimitText = 56;
    public static final int INVALID_INPUT = 57;
    public static final int LABEL_BACK = 58;
    public static final int LABEL_CONTINUE = 59;
    public static final int LABEL_MENU = 60;
    public static final int language = 61;
    public static final int leftSoftKeyText = 62;
    public static final int LETTERS_HINT = 63;
    public static final int levelLabel = 64;
    public static final int loadStepNotice = 65;
    public static final int loginItem = 66;
    public static final int lowLightHintText = 67;
    public static final int lowLuckHintText = 68;
    public static final int lowLuckTravelText = 69;
    public static final int lowSpeedHintText = 70;
    /**
     * The eight medal texts are consecutive, 71 for medal 0 up to 78 for medal 7, so the text of
     * medal n is medal0Text + n for n in 0..7. medalHintText 79 follows directly but is not a
     * medal text.
     */
    public static final int medal0Text = 71;
    public static final int medal1Text = 72;
    public static final int medal2Text = 73;
    public static final int medal3Text = 74;
    public static final int medal4Text = 75;
    public static final int medal5Text = 76;
    public static final int medal6Text = 77;
    public static final int medal7Text = 78;
    public static final int medalHintText = 79;
    public static final int medals = 80;
    public static final int medalsText = 81;
    public static final int MENU_EXIT = 82;
    public static final int MENU_OPTIONS = 83;
    public static final int MENU_START = 84;
    public static final int menuExit = 85;
    public static final int menuHelp = 86;
    public static final int menuResume = 87;
    public static final int menuTitle = 88;
    public static final int messHintText = 89;
    public static final int missingPrefix = 90;
    public static final int more = 91;
    public static final int moreGames = 92;
    public static final int MSG_NO_MONEY = 93;
    public static final int MSG_SAVE = 94;
    public static final int MSG_TUTORIAL = 95;
    public static final int MSG_WAIT = 96;
    public static final int msgConnecting = 97;
    public static final int msgDefault = 98;
    public static final int msgInvalidInput = 99;
    public static final int msgMissing = 100;
    public static final int msgRecordOk = 101;
    public static final int msgRegistered = 102;
    public static final int msgRejected = 103;
    public static final int msgReregister = 104;
    public static final int msgSaved = 105;
    public static final int music = 106;
    public static final int newGame = 107;
    public static final int newGamePrompt = 108;
    public static final int nickLabel = 109;
    public static final int no = 110;
    public static final int notEnoughSuffix = 111;
    public static final int NOTICE_MESSAGE = 112;
    public static final int noticeTitle = 113;
    public static final int off = 114;
    public static final int OK_LABEL = 115;
    public static final int okText = 116;
    public static final int optionLabel = 117;
    public static final int optionNo = 118;
    public static final int options = 119;
    public static final int optionYes = 120;
    public static final int overflowHintText = 121;
    public static final int overlayTitle = 122;
    public static final int pressKey = 123;
    public static final int progressTitle = 124;
    public static final int purchaseDone = 125;
    public static final int purchaseFailed = 126;
    public static final int rankingsItem = 127;
    public static final int RECORD_TEXT = 128;
    public static final int registerTitle = 129;
    public static final int resetHint = 130;
    public static final int resetProgress = 131;
    public static final int restartTimerId = 132;
    public static final int RETRY_TEXT = 133;
    public static final int rightSoftKeyText = 134;
    public static final int scoresLabel = 135;
    public static final int SELECT = 136;
    public static final int selectLabel = 137;
    public static final int sendingText = 138;
    public static final int shop = 139;
    public static final int SHOP_TITLE = 140;
    public static final int shopIntro = 141;
    public static final int shopTitle = 142;
    public static final int shopUnavailable = 143;
    public static final int smsFailedText = 144;
    public static final int smsSentText = 145;
    public static final int smsTitleText = 146;
    public static final int sound = 147;
    public static final int SOUND_PURCHASE = 148;
    public static final int soundPrompt = 149;
    public static final int STAGE_NAME_TEXT = 150;
    public static final int startLabel = 151;
    public static final int statsLabel = 152;
    public static final int survey = 153;
    public static final int surveyPrompt = 154;
    public static final int textAllLevelsDone = 155;
    public static final int textBack = 156;
    public static final int textBuy = 157;
    public static final int textCoinsEarned = 158;
    public static final int textDaysLeft = 159;
    public static final int textGameOver = 160;
    public static final int textNo = 161;
    public static final int textOk = 162;
    public static final int textOwned = 163;
    public static final int textPrice = 164;
    public static final int textPurchased = 165;
    public static final int textPurchasePending = 166;
    public static final int textReplacePrefix = 167;
    public static final int textReplaceSuffix = 168;
    public static final int textUse = 169;
    public static final int textYes = 170;
    public static final int title = 171;
    public static final int TITLE_TEXT = 172;
    public static final int titleUnlockLevels = 173;
    public static final int vibration = 174;
    public static final int wapGames = 175;
    public static final int websiteLabel = 176;
    /**
     * yes 177 is the last plain text id. The tables below continue with 178..213 for item names,
     * 214..249 for item descriptions and 250..258 for shop titles. A text id inserted above would
     * have to shift all of those by one.
     */
    public static final int yes = 177;
    // Sound ids: indexes into soundFile.
    public static final int musicTrack = 0;
    /**
     * Each sound id is the index of its base name in soundFile, which has exactly ten entries for
     * ids 0..9. For example, soundWin 2 picks "win" while SOUND_WIN 4 picks "mini1_win", two
     * different files. A new sound needs a new id and a name appended at that same index.
     */
    public static final int soundBurst = 1;
    public static final int soundWin = 2;
    public static final int soundLose = 3;
    public static final int SOUND_WIN = 4;
    public static final int SOUND_START = 5;
    public static final int SOUND_ID_N2 = 6;
    public static final int SOUND_SPEED_FAST = 7;
    public static final int SOUND_SPEED_SLOW = 8;
    public static final int randomEventSound = 9;

    /** Base names of the sounds, by sound id; SoundPlayer adds "sounds/" and the extension. */
    public static final String[] soundFile = new String[] { "music", "burst", "win", "lose", "mini1_win", "mini1_lose", "step", "fast", "slow", "event" };

    /** Map files of the mini-game 1 levels, by level index. */
    public static final String[] LEVEL_MAP_FILES = new String[] { "mini1_level0.map", "mini1_level1.map", "mini1_level2.map" };

    /** Files kept cached on every screen: the GUI sprite and the world's tile sheet. */
    public static final String[] baseResources = new String[] { "ingame_gui.bin", "ingame_gui.png", GameScreen.TILE_SHEET };

    /** Every other sprite file the menus, the world and the mini-games draw. */
    public static final String[] menuResources = new String[] {
        "smiley.bin", "smiley.png", "dog_commands.bin", "dog_commands.png", "signs.bin", "signs.png",
        "icons.bin", "icons.png", "icons_shop.bin", "icons_shop.png", "trajectory.bin",
        "lake.bin", "lake.png", "fridge.bin", "fridge.png", "purse.bin", "purse.png",
        "statistics.bin", "statistics.png", "door.bin", "door.png", "dirt.bin", "dirt.png",
        "currency.bin", "currency.png", "medals.bin", "medals.png",
        "ball.bin", "ball.png", "bone.bin", "bone.png", "duck.bin", "duck.png", "tree.bin", "tree.png",
        "green_lamp.bin", "green_lamp.png", "tv2.bin", "tv2.png", "cupboard.bin", "cupboard.png",
        "presents.bin", "presents.png", "candle.bin", "candle.png", "shapka.bin", "shapka.png",
        "awning.bin", "awning.png", "statue.bin", "statue.png", "sport.bin", "sport.png",
        "fountain.bin", "fountain.png", "dragon.bin", "dragon.png", "cat.bin", "cat.png",
        "mini1_gui_minigame.bin", "mini1_gui_minigame.png", "mini1_bonus.bin", "mini1_bonus.png",
        "mini_1_tileset.bin", "mini_1_tileset.png", "mini2_hero.bin", "mini2_hero.png", "mini2_map.png",
        "bowl_food.bin", "bowl_food.png", "bowl_drink.bin", "bowl_drink.png", "object_7.bin", "object_7.png",
        "object_11.bin", "object_11.png", "object_13.bin", "object_13.png", "object_16.bin", "object_16.png",
        "object_17.bin", "object_17.png", "object_20.bin", "object_20.png", "object_33.bin", "object_33.png",
        "object_34.bin", "object_34.png", "object_36.bin", "object_36.png", "object_39.bin", "object_39.png",
        "object_40.bin", "object_40.png", "object_43.bin", "object_43.png", "object_59.bin", "object_59.png",
        "object_66.bin", "object_66.png" };

    /** Floor rows for the bouncing objects: row 18, the last floor row of layer 0 (19 is its wall). */
    public static final int[] thresholds = new int[] { 18 };

    // Tile positions (layer, x, y).
    public static final FixedVector homePosition = new FixedVector(0, 16, 10);
    /**
     * Every spot here is on layer 0. restartSpot and playerStateSpot hold the same cell (0, 20,
     * 10), as do WALK_TARGET and startupEventSpot (0, 14, 10), but each is a separate object.
     * FixedVector fields are writable (WalkBelowAction increments y), so writing a field of one of
     * these shared finals would move that spot for every reader. Copying first with copyFrom, as
     * WalkBelowAction does before stepping down, keeps the original unchanged.
     */
    public static final FixedVector zonePosition = new FixedVector(0, 16, 5);
    public static final FixedVector lakePosition = new FixedVector(0, 5, 10);
    public static final FixedVector moveSequenceSpot = new FixedVector(0, 10, 10);
    public static final FixedVector playerStateSpot = new FixedVector(0, 20, 10);
    public static final FixedVector restartSpot = new FixedVector(0, 20, 10);
    public static final FixedVector randomEventSpot = new FixedVector(0, 12, 14);
    public static final FixedVector waitTaskSpot = new FixedVector(0, 16, 12);
    public static final FixedVector WALK_TARGET = new FixedVector(0, 14, 10);
    public static final FixedVector startupEventSpot = new FixedVector(0, 14, 10);
    public static final FixedVector loadStepSpot = new FixedVector(0, 18, 12);
    public static final FixedVector tutorialStepSpot = new FixedVector(0, 12, 10);
    public static final FixedVector timedActivitySpot = new FixedVector(0, 16, 14);
    public static final FixedVector SLIDE_WALK_TARGET = new FixedVector(0, 22, 10);
    public static final FixedVector RECHARGE_WALK_TARGET = new FixedVector(0, 24, 10);

    /** Priority of each action type: 1 for every type. */
    public static final ObjectList priorityTable = new ObjectList((byte) 3, (byte) 3, 64);

    /** Name of each action type, "ACTION_TYPE_<n>", for error messages. */
    public static final ObjectList actionNames = new ObjectList((byte) 3, (byte) 5, 64);

    /** Image file of each sprite file: X.bin -> X.png. */
    public static final ObjectList spriteImages = new ObjectList((byte) 5, (byte) 5, 40);

    /** Base kind of each world sprite file (object_<kind>.bin where the code names no file). */
    public static final ObjectList typeTable = table((byte) 5, (byte) 1,
        new Object[] {
            "ball.bin", "bone.bin", "duck.bin", "tree.bin", "statue.bin", "sport.bin",
            "dirt.bin", "door.bin", "bowl_food.bin", "bowl_drink.bin", "purse.bin", "dragon.bin",
            "cat.bin", "green_lamp.bin", "tv2.bin", "cupboard.bin", "presents.bin", "candle.bin",
            "shapka.bin", "awning.bin", "fountain.bin", "object_7.bin", "object_11.bin", "object_13.bin",
            "object_16.bin", "object_17.bin", "object_20.bin", "object_33.bin", "object_34.bin", "object_36.bin",
            "object_39.bin", "object_40.bin", "object_43.bin", "object_59.bin", "object_66.bin" },
        new byte[] { 0, 32, 31, 18, 63, 14, 46, 1, 5, 4, 30, 50, 51, 70, 71, 72, 73, 74, 75, 76, 77, 7, 11, 13, 16, 17, 20, 33, 34, 36, 39, 40, 43, 59, 66 });

    /** Kinds that start inactive: the objects sold in the shops, the objects they switch on, and kind 59. */
    public static final ObjectList ignoredTypes = table((byte) 3, (byte) 3, null,
        new int[] { 0, 32, 31, 11, 52, 54, 55, 18, 70, 71, 72, 73, 74, 75, 76, 63, 61, 62, 15, 77, 50, 51, 59 });

    /** Item ids of each shop type 0..8. */
    public static final ObjectList shopItems = table((byte) 3, (byte) 5, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 },
        new Object[] {
            new int[] { 100, 101, 102 },
            new int[] { 200, 201, 202, 203, 204 },
            new int[] { 300, 301, 302, 303 },
            new int[] { 450, 451, 452, 453 },
            new int[] { 650, 651, 652 },
            new int[] { 500, 501 },
            new int[] { 550, 551, 552, 553, 554, 555, 556 },
            new int[] { 600, 601, 602, 603, 604, 605 },
            new int[] { 700, 701 } });

    /** World object id of each item sold in shops 4..8. */
    public static final ObjectList itemObjectIds = table((byte) 3, (byte) 3,
        new int[] { 650, 651, 652, 500, 501, 550, 551, 552, 553, 554, 555, 556, 600, 601, 602, 603, 604, 605, 700, 701 },
        new int[] { 0, 32, 31, 11, 54, 18, 70, 71, 72, 73, 74, 75, 76, 63, 61, 62, 15, 77, 50, 51 });

    /** Prices of each item: { 0 in currency 2, 100 in currency 0 }. */
    public static final ObjectList itemPrices = new ObjectList((byte) 3, (byte) 5, 36);

    /** Amount given by each item: 1. */
    public static final ObjectList itemQuantities = new ObjectList((byte) 3, (byte) 3, 36);

    /** Text id of each item name. */
    public static final ObjectList itemNames = table((byte) 3, (byte) 3, new int[] { 100, 101, 102, 200, 201, 202, 203, 204, 300, 301, 302, 303, 450, 451, 452, 453, 650, 651, 652, 500, 501, 550, 551, 552, 553, 554, 555, 556, 600, 601, 602, 603, 604, 605, 700, 701 },
        new int[] { 178, 179, 180, 181, 182, 183, 184, 185, 186, 187, 188, 189, 190, 191, 192, 193, 194, 195, 196, 197, 198, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213 });

    /** Text id of each item description. */
    public static final ObjectList itemDescriptions = table((byte) 3, (byte) 3, new int[] { 100, 101, 102, 200, 201, 202, 203, 204, 300, 301, 302, 303, 450, 451, 452, 453, 650, 651, 652, 500, 501, 550, 551, 552, 553, 554, 555, 556, 600, 601, 602, 603, 604, 605, 700, 701 },
        new int[] { 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227, 228, 229, 230, 231, 232, 233, 234, 235, 236, 237, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249 });

    /** Text id of each shop title, by shop type. */
    public static final ObjectList shopTitles = table((byte) 3, (byte) 3, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 },
        new int[] { 250, 251, 252, 253, 254, 255, 256, 257, 258 });

    static {
        // Gives all 64 action types 0..63 priority 1 through put. The bound matches the 64 passed
        // when priorityTable was created, so a type of 64 or more gets no entry here.
        for (int type = 0; type < 64; type++) {
            priorityTable.put(type, 1);
        }
        // actionNames is filled by writing its arrays directly rather than through put. Key i sits
        // at index i with the name "ACTION_TYPE_" + i; for example, index 13 holds key 13 and
        // "ACTION_TYPE_13". The keys therefore end up in ascending order 0..63.
        actionNames.keys = new int[64];
        actionNames.items = new Object[64];
        for (int type = 0; type < 64; type++) {
            ((int[]) actionNames.keys)[type] = type;
            ((Object[]) actionNames.items)[type] = "ACTION_TYPE_" + type;
        }
        // Entries written straight into the arrays bypass the list's own count, so size is set
        // here by hand. It must equal the 64 filled slots.
        actionNames.size = 64;
        // Each list is scanned on its own, so a .bin at the end of baseResources is never paired
        // with the first name in menuResources.
        addImages(baseResources);
        addImages(menuResources);
        // Prices and quantities are derived from itemNames, so all 36 named item ids get both. An
        // id added only to itemNames gets them too.
        int[] itemIds = itemNames.keys();
        // As with actionNames, itemPrices gets fresh arrays sized to itemNames. Its keys then
        // follow the same order as itemNames' keys.
        itemPrices.keys = new int[itemNames.size];
        itemPrices.items = new Object[itemNames.size];
        // Each item gets its own new { 0, 100 } array, so changing one item's prices leaves the
        // others alone. For example, item 450 lands at keys[12] with its own array.
        for (int i = 0; i < itemNames.size; i++) {
            ((int[]) itemPrices.keys)[i] = itemIds[i];
            ((Object[]) itemPrices.items)[i] = new int[] { 0, 100 };
            // Quantities go through put, one call per item id, so itemQuantities ends with 36
            // entries, which fits the 36 it was created with.
            itemQuantities.put(itemIds[i], 1);
        }
        // Set after the loop, as for actionNames, to the 36 items written.
        itemPrices.size = itemNames.size;
    }

    /** Adds X.bin -> X.png for every X.bin listed right before its X.png. */
    private static void addImages(String[] files) {
        // The bound i + 1 < length keeps files[i + 1] in range. The last name can only ever be the
        // image of the one before it, and a list of zero or one names adds nothing.
        for (int i = 0; i + 1 < files.length; i++) {
            // The image name is built for every entry before the .bin test, so each listed name
            // must be at least four characters long, or substring throws
            // StringIndexOutOfBoundsException. For example, "icons.bin" gives "icons.png";
            // "icons.png" also gives "icons.png" but then fails the .bin test.
            String image = files[i].substring(0, files[i].length() - 4) + ".png";
            // Both conditions are needed. "trajectory.bin" is followed by "lake.bin", and
            // "mini2_map.png" has no .bin before it, so neither adds an entry. "lake.bin" followed
            // by "lake.png" maps lake.bin to lake.png.
            if (files[i].endsWith(".bin") && files[i + 1].equals(image)) {
                spriteImages.put(files[i], image);
            }
        }
    }

    /** A table over the given live arrays; with null keys it is a plain list of the items. */
    private static ObjectList table(byte keyType, byte valueType, Object keys, Object items) {
        // The size comes from the runtime type of items, which must be a byte[], an int[] or an
        // Object[]. shopItems passes an array of int[], which counts as Object[]. Anything else
        // fails the last cast.
        int size;
        if (items instanceof byte[]) {
            size = ((byte[]) items).length;
        } else if (items instanceof int[]) {
            size = ((int[]) items).length;
        } else {
            size = ((Object[]) items).length;
        }
        // The count passed equals the item count: 35 for typeTable, 23 for ignoredTypes and 9 for
        // shopItems.
        ObjectList list = new ObjectList(keyType, valueType, size);
        // Keys are not checked against items, so callers pass as many keys as items, in matching
        // order, as each table here does (itemObjectIds has 20 of each). With null, the list keeps
        // whatever keys its constructor set up; ignoredTypes relies on that for its 23 kinds.
        if (keys != null) {
            list.keys = keys;
        }
        // The caller's array is stored, not copied, so the list and the array literal are one
        // object, and a write through either shows in both.
        list.items = items;
        // Marks every slot as filled at once, since no entry went through put.
        list.size = size;
        return list;
    }
}

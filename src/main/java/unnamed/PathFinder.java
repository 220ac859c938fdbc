/*
 * Finds a shortest route between two points that may lie on either of two grids: type 0 points
 * index the 33 by 20 Game.floorMask, and type 1 points index the 43 by 13 Game.roadMask. findPath
 * runs one breadth-first wave through both grids at once. Four-way neighbours within a grid are
 * one step apart, and each pair in Game.linkPairs or Game.bridgePairs is a two-way one-step jump,
 * possibly across grids. It then walks back from the end through ever smaller distances, fills the
 * reused path list, and reverses it so it runs from start to end.
 */
package unnamed;

public final class PathFinder {

    /**
     * Callers read the result here after findPath: the points from start to end inclusive, or no
     * points when the end is unreachable.
     */
    public ObjectList path = new ObjectList((byte) 3, (byte) 5, 100); // re-used by each search
    private int[][] tileDistances; // used by findPath(...), its size should match the size of the Game.floorMask
    private int[][] edgeDistances; // used by findPath(...), its size should match the size of the Game.roadMask
    private FixedVector currentPoint = new FixedVector(); // current point while walking the path back

    // this uses a breadth-first search in order to find the fastest path, even through the edges
    public final void findPath(FixedVector start, FixedVector end) {
        // Both endpoints must lie on a walkable cell of their own grid, or the search throws
        // before touching any state.
        if (start.type == 0 && Game.floorMask[start.x][start.y] == false) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + start);
        } else if (start.type == 1 && Game.roadMask[start.x][start.y] == false) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + start);
        } else if (end.type == 0 && Game.floorMask[end.x][end.y] == false) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + end);
        } else if (end.type == 1 && Game.roadMask[end.x][end.y] == false) {
            throw new RuntimeException("Path.find(...), point inaccessible: " + end);
        }

        // initialize
        if (this.tileDistances == null) {
            // Both distance grids are allocated once and reset to -1 (unreached) on every call, so
            // labels from an earlier search never carry into this one.
            this.tileDistances = new int[33][20];
        }

        if (this.edgeDistances == null) {
            this.edgeDistances = new int[43][13];
        }

        for (int x = 0; x < 33; x++) {
            for (int y = 0; y < 20; y++) {
                this.tileDistances[x][y] = -1;
            }
        }

        for (int x = 0; x < 43; x++) {
            for (int y = 0; y < 13; y++) {
                this.edgeDistances[x][y] = -1;
            }
        }

        // The start seeds the wave with distance 0, and the walk back later recognises it by that
        // 0.
        if (start.type == 0) {
            this.tileDistances[start.x][start.y] = 0;
        } else if (start.type == 1) {
            this.edgeDistances[start.x][start.y] = 0;
        }

        // step is the distance being expanded: each pass labels the unreached walkable neighbours
        // of every cell at distance step with step + 1. Cells labelled during a pass are not
        // expanded until the next pass, because only cells equal to step are taken, and this keeps
        // every label the true shortest distance.
        int step = 0;
        // A pass that finds no cell at distance step can label nothing, so the search ends there
        // with the end unreached.
        boolean expanded = true;
        while (expanded) {
            expanded = false;
            for (int x = 0; x < 33; x++) {
                for (int y = 0; y < 20; y++) {
                    if (this.tileDistances[x][y] != step) {
                        continue;
                    }
                    expanded = true;

                    // The bounds checks keep neighbours inside 33 by 20. A neighbour is labelled
                    // only if it is walkable and still -1, so the first and smallest distance
                    // sticks.
                    if (x > 0) {
                        if (Game.floorMask[x - 1][y] && this.tileDistances[x - 1][y] == -1) {
                            this.tileDistances[x - 1][y] = step + 1;
                        }
                    }

                    if (x < 32) {
                        if (Game.floorMask[x + 1][y] && this.tileDistances[x + 1][y] == -1) {
                            this.tileDistances[x + 1][y] = step + 1;
                        }
                    }

                    if (y > 0) {
                        if (Game.floorMask[x][y - 1] && this.tileDistances[x][y - 1] == -1) {
                            this.tileDistances[x][y - 1] = step + 1;
                        }
                    }

                    if (y < 19) {
                        if (Game.floorMask[x][y + 1] && this.tileDistances[x][y + 1] == -1) {
                            this.tileDistances[x][y + 1] = step + 1;
                        }
                    }

                    continue;
                }
            }

            for (int x = 0; x < 43; x++) {
                for (int y = 0; y < 13; y++) {
                    if (this.edgeDistances[x][y] != step) {
                        continue;
                    }
                    expanded = true;

                    // The road grid is expanded the same way within its 43 by 13 bounds in the
                    // same pass, so distances on both grids share one step counter.
                    if (x > 0) {
                        if (Game.roadMask[x - 1][y] && this.edgeDistances[x - 1][y] == -1) {
                            this.edgeDistances[x - 1][y] = step + 1;
                        }
                    }

                    if (x < 42) {
                        if (Game.roadMask[x + 1][y] && this.edgeDistances[x + 1][y] == -1) {
                            this.edgeDistances[x + 1][y] = step + 1;
                        }
                    }

                    if (y > 0) {
                        if (Game.roadMask[x][y - 1] && this.edgeDistances[x][y - 1] == -1) {
                            this.edgeDistances[x][y - 1] = step + 1;
                        }
                    }

                    if (y < 12) {
                        if (Game.roadMask[x][y + 1] && this.edgeDistances[x][y + 1] == -1) {
                            this.edgeDistances[x][y + 1] = step + 1;
                        }
                    }

                    continue;
                }
            }
            // check link points
            for (int i = 0; i < Game.linkPairs.length >> 1; i++) {
                // linkPairs is read as a flat array of pairs at entries 2i and 2i+1. Both
                // directions are checked, so a pair joins its two points either way, and either
                // end may be on either grid.
                final FixedVector point1 = Game.linkPairs[i << 1];
                final FixedVector point2 = Game.linkPairs[(i << 1) + 1];

                // A pair end reached at this step passes step + 1 to the other end if that end is
                // still unreached, just like an ordinary neighbour.
                if (point1.type == 0 && this.tileDistances[point1.x][point1.y] == step ||
                        point1.type == 1 && this.edgeDistances[point1.x][point1.y] == step) {
                    if (point2.type == 0) {
                        if (this.tileDistances[point2.x][point2.y] == -1) {
                            this.tileDistances[point2.x][point2.y] = step + 1;
                        }
                    } else if (point2.type == 1) {
                        if (this.edgeDistances[point2.x][point2.y] == -1) {
                            this.edgeDistances[point2.x][point2.y] = step + 1;
                        }
                    }
                }

                if (point2.type == 0 && this.tileDistances[point2.x][point2.y] == step ||
                        point2.type == 1 && this.edgeDistances[point2.x][point2.y] == step) {
                    if (point1.type == 0) {
                        if (this.tileDistances[point1.x][point1.y] == -1) {
                            this.tileDistances[point1.x][point1.y] = step + 1;
                        }
                    } else if (point1.type == 1) {
                        if (this.edgeDistances[point1.x][point1.y] == -1) {
                            this.edgeDistances[point1.x][point1.y] = step + 1;
                        }
                    }
                }
            }

            // check bridge points
            for (int i = 0; i < Game.bridgePairs.length >> 1; i++) {
                // Bridge pairs are expanded exactly like link pairs. The two lists differ only in
                // the order in which the walk back tries them.
                final FixedVector point1 = Game.bridgePairs[i << 1];
                final FixedVector point2 = Game.bridgePairs[(i << 1) + 1];

                if (point1.type == 0 && this.tileDistances[point1.x][point1.y] == step ||
                        point1.type == 1 && this.edgeDistances[point1.x][point1.y] == step) {
                    if (point2.type == 0) {
                        if (this.tileDistances[point2.x][point2.y] == -1) {
                            this.tileDistances[point2.x][point2.y] = step + 1;
                        }
                    } else if (point2.type == 1) {
                        if (this.edgeDistances[point2.x][point2.y] == -1) {
                            this.edgeDistances[point2.x][point2.y] = step + 1;
                        }
                    }
                }

                if (point2.type == 0 && this.tileDistances[point2.x][point2.y] == step ||
                        point2.type == 1 && this.edgeDistances[point2.x][point2.y] == step) {
                    if (point1.type == 0) {
                        if (this.tileDistances[point1.x][point1.y] == -1) {
                            this.tileDistances[point1.x][point1.y] = step + 1;
                        }
                    } else if (point1.type == 1) {
                        if (this.edgeDistances[point1.x][point1.y] == -1) {
                            this.edgeDistances[point1.x][point1.y] = step + 1;
                        }
                    }
                }
            }

            // Example: start tile (0,0) and end tile (2,0) on open floor. The first pass labels
            // (1,0) with 1 and step becomes 1. The second pass labels (2,0) with 2 and step
            // becomes 2, so the loop breaks with step 2. A start equal to the end still runs one
            // pass and exits with step 1.
            step++;
            // The end check runs only after step is incremented, so on exit step equals the end's
            // distance; the walk back relies on that to look for step - 1 neighbours.
            if (end.type == 0 && this.tileDistances[end.x][end.y] >= 0 ||
                    end.type == 1 && this.edgeDistances[end.x][end.y] >= 0) {
                break; // found path, break out of the loop
            }
        }

        // The list is cleared even when the end was not reached, so an unreachable end adds no
        // points after the clear.
        this.path.clear();
        if (end.type == 0 && this.tileDistances[end.x][end.y] >= 0 ||
                end.type == 1 && this.edgeDistances[end.x][end.y] >= 0) {
            // Only the end's fractional offsets are copied into currentPoint. Walking back changes
            // only x, y and type.
            this.currentPoint.type = end.type;
            this.currentPoint.x = end.x;
            this.currentPoint.y = end.y;
            this.currentPoint.xFraction = end.xFraction;
            this.currentPoint.yFraction = end.yFraction;

            // Each round appends currentPoint, stops if it is the start, and otherwise moves to a
            // predecessor at distance step - 1 and decrements step, so step always equals
            // currentPoint's distance.
            while (true) { // reconstruct the path
                boolean linkedPoint = false;
                FixedVector point;
                // A slot past size that still holds a FixedVector is reused instead of allocating
                // a new one. Otherwise a new point is added.
                if (this.path.capacity() > this.path.size) {
                    if (this.path.toArray()[this.path.size] == null) {
                        point = new FixedVector();
                        this.path.add(point);
                    } else {
                        point = (FixedVector) this.path.toArray()[this.path.size];
                        this.path.add(point);
                    }
                } else {
                    point = new FixedVector();
                    this.path.add(point);
                }
                point.type = this.currentPoint.type;
                point.x = this.currentPoint.x;
                point.y = this.currentPoint.y;
                point.xFraction = this.currentPoint.xFraction;
                point.yFraction = this.currentPoint.yFraction;
                // Distance 0 marks the start, which was appended just above, so the walk ends with
                // both endpoints in the list.
                if (this.currentPoint.type == 0 && this.tileDistances[this.currentPoint.x][this.currentPoint.y] == 0 ||
                        this.currentPoint.type == 1 && this.edgeDistances[this.currentPoint.x][this.currentPoint.y] == 0) {
                    break; // found start, break out of the path construction loop
                }

                // Each move goes to a neighbour whose distance is exactly one less, trying left,
                // right, up and down in that order, and the first match wins. Continuing the
                // example, (2,0) at 2 finds (1,0) at 1, then (0,0) at 0.
                if (this.currentPoint.type == 0) {
                    // check adjacent tiles
                    if (this.currentPoint.x > 0) {
                        if (this.tileDistances[this.currentPoint.x - 1][this.currentPoint.y] == step - 1) {
                            this.currentPoint.x--;
                            step--;
                            continue;
                        }
                    }

                    if (this.currentPoint.x < 32) {
                        if (this.tileDistances[this.currentPoint.x + 1][this.currentPoint.y] == step - 1) {
                            this.currentPoint.x++;
                            step--;
                            continue;
                        }
                    }

                    if (this.currentPoint.y > 0) {
                        if (this.tileDistances[this.currentPoint.x][this.currentPoint.y - 1] == step - 1) {
                            this.currentPoint.y--;
                            step--;
                            continue;
                        }
                    }

                    if (this.currentPoint.y < 19) {
                        if (this.tileDistances[this.currentPoint.x][this.currentPoint.y + 1] == step - 1) {
                            this.currentPoint.y++;
                            step--;
                            continue;
                        }
                    }
                }

                // An edge point uses the same neighbour rule on the road grid, within its 43 by 13
                // bounds.
                if (this.currentPoint.type == 1) {
                    // check adjacent edges
                    if (this.currentPoint.x > 0) {
                        if (this.edgeDistances[this.currentPoint.x - 1][this.currentPoint.y] == step - 1) {
                            this.currentPoint.x--;
                            step--;
                            continue;
                        }
                    }

                    if (this.currentPoint.x < 42) {
                        if (this.edgeDistances[this.currentPoint.x + 1][this.currentPoint.y] == step - 1) {
                            this.currentPoint.x++;
                            step--;
                            continue;
                        }
                    }

                    if (this.currentPoint.y > 0) {
                        if (this.edgeDistances[this.currentPoint.x][this.currentPoint.y - 1] == step - 1) {
                            this.currentPoint.y--;
                            step--;
                            continue;
                        }
                    }

                    if (this.currentPoint.y < 12) {
                        if (this.edgeDistances[this.currentPoint.x][this.currentPoint.y + 1] == step - 1) {
                            this.currentPoint.y++;
                            step--;
                            continue;
                        }
                    }
                }

                // check link pairs
                for (int i = 0; i < Game.linkPairs.length >> 1; i++) {
                    // Pair jumps are tried only when no grid neighbour matched. A pair counts when
                    // currentPoint equals one end and the other end has distance step - 1. The
                    // jump copies that end's type, so the walk can switch grids.
                    FixedVector point1 = Game.linkPairs[i << 1];
                    FixedVector point2 = Game.linkPairs[(i << 1) + 1];

                    if (this.currentPoint.type == point1.type && this.currentPoint.x == point1.x && this.currentPoint.y == point1.y) {
                        if (point2.type == 0 && this.tileDistances[point2.x][point2.y] == step - 1 ||
                                point2.type == 1 && this.edgeDistances[point2.x][point2.y] == step - 1) {
                            this.currentPoint.type = point2.type;
                            this.currentPoint.x = point2.x;
                            this.currentPoint.y = point2.y;
                            step--;
                            linkedPoint = true;
                            break;
                        }
                    }
                    if (this.currentPoint.type == point2.type && this.currentPoint.x == point2.x && this.currentPoint.y == point2.y) {
                        if (point1.type == 0 && this.tileDistances[point1.x][point1.y] == step - 1 ||
                                point1.type == 1 && this.edgeDistances[point1.x][point1.y] == step - 1) {
                            this.currentPoint.type = point1.type;
                            this.currentPoint.x = point1.x;
                            this.currentPoint.y = point1.y;
                            step--;
                            linkedPoint = true;
                            break;
                        }
                    }
                }

                // Bridge pairs are searched only if no link pair was taken in this round, so among
                // routes of equal length, links are preferred over bridges.
                if (linkedPoint == false) {
                    // check bridge pairs
                    for (int i = 0; i < Game.bridgePairs.length >> 1; i++) {
                        FixedVector point1 = Game.bridgePairs[i << 1];
                        FixedVector point2 = Game.bridgePairs[(i << 1) + 1];

                        if (this.currentPoint.type == point1.type && this.currentPoint.x == point1.x && this.currentPoint.y == point1.y) {
                            if (point2.type == 0 && this.tileDistances[point2.x][point2.y] == step - 1 ||
                                    point2.type == 1 && this.edgeDistances[point2.x][point2.y] == step - 1) {
                                this.currentPoint.type = point2.type;
                                this.currentPoint.x = point2.x;
                                this.currentPoint.y = point2.y;
                                step--;
                                linkedPoint = true;
                                break;
                            }

                        }
                        if (this.currentPoint.type == point2.type && this.currentPoint.x == point2.x && this.currentPoint.y == point2.y) {
                            if (point1.type == 0 && this.tileDistances[point1.x][point1.y] == step - 1 ||
                                    point1.type == 1 && this.edgeDistances[point1.x][point1.y] == step - 1) {
                                this.currentPoint.type = point1.type;
                                this.currentPoint.x = point1.x;
                                this.currentPoint.y = point1.y;
                                step--;
                                linkedPoint = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // the path was built backwards from the end to the start, reverse all items in the path
        int count1 = this.path.size >> 1;
        // Swapping i with size - 1 - i across the first half reverses the list: with 3 points, 0
        // and 2 swap and the middle stays. keys() and toArray() are swapped together so the two
        // arrays stay aligned.
        for (int i = 0; i < count1; i++) {
            int tmpInt = this.path.keys()[i];
            this.path.keys()[i] = this.path.keys()[this.path.size - 1 - i];
            this.path.keys()[this.path.size - 1 - i] = tmpInt;

            Object tmpObj = this.path.toArray()[i];
            this.path.toArray()[i] = this.path.toArray()[this.path.size - 1 - i];
            this.path.toArray()[this.path.size - 1 - i] = tmpObj;
        }
    }
}

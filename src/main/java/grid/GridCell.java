/*
 * Holds one cell's integer coordinates and a mutable score. Mode 2 stores the arguments in a
 * permuted order and marks the score unset with -1. recalculate derives the score from index and
 * offset.
 */
package grid;

import params.LayoutParams;

public final class GridCell {
    public final int mode;
    public final int index;
    public final int slot;
    public final int group;
    public final int offset;
    public int score;

    public GridCell(int group, int index, int offset, int slot, int mode, LayoutParams lp) {
        super();
        this.mode = mode;
        // In mode 2, slot takes index, index takes offset and offset takes slot; lp is not used in
        // either branch.
        switch (mode) {
            case 2:
                this.group = group;
                this.slot = index;
                this.index = offset;
                this.offset = slot;
                score = -1;
                break;
            default:
                this.group = group;
                this.slot = slot;
                this.index = index;
                this.offset = offset;
                score = index + offset;
                break;
        }
    }

    public boolean isAligned() {
        // The -1 sentinel never counts as aligned; with score 4, 4 % 3 is 1, so only index 3 is
        // aligned.
        return score != -1 && index == (score % 3) * 3;
    }

    @Override
    public String toString() {
        switch (mode) {
            case 2:
                return score + "|" + offset;
            default:
                return super.toString();
        }
    }

    public void recalculate() {
        // Integer division, e.g. index 7 and offset 65 give 2 + 2 * 3 = 8; this also replaces a
        // mode 2 sentinel of -1.
        score = index / 3 + (offset / 30) * 3;
    }
}

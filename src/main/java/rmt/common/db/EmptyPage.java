/*
 * A Page of page 1 and 15 rows whose link strings are empty and whose pageCorrection keeps totals
 * at zero.
 */
package rmt.common.db;

class EmptyPage extends Page {

    EmptyPage() {
        super(1, 15);
    }

    public String getPagesString() {
        return "";
    }

    public void printPages() {
    }

    public void pageCorrection(int ignore) {
    }

    public String toString() {
        return "empty page";
    }


}

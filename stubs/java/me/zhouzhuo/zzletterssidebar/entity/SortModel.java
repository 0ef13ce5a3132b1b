// Stand-in for ZzLettersSideBar (me.zhouzhuo.zzletterssidebar): base of the sortable beans; the
// adapter fills in each bean's section letter.
package me.zhouzhuo.zzletterssidebar.entity;

import java.io.Serializable;

public class SortModel implements Serializable, Cloneable {

    /** Section letter, "A" to "Z" or "#"; not part of the bean's JSON or serial form. */
    private transient String letter;

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}

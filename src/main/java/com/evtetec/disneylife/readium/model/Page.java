package com.evtetec.disneylife.readium.model;

/**
 * One open page of the book reader: the spine item (chapter) it belongs to, by id and index, and
 * the page's index among that item's pages.
 */
public class Page {

    private final int spineItemPageIndex;
    private final int spineItemPageCount;
    private final String idref;
    private final int spineItemIndex;

    public Page(int spineItemPageIndex, int spineItemPageCount, String idref, int spineItemIndex) {
        this.spineItemPageIndex = spineItemPageIndex;
        this.spineItemPageCount = spineItemPageCount;
        this.idref = idref;
        this.spineItemIndex = spineItemIndex;
    }

    public int getSpineItemPageIndex() {
        return spineItemPageIndex;
    }

    public int getSpineItemPageCount() {
        return spineItemPageCount;
    }

    public String getIdref() {
        return idref;
    }

    public int getSpineItemIndex() {
        return spineItemIndex;
    }

    @Override
    public String toString() {
        return "Page [idref=" + idref + ", spineItemIndex=" + spineItemIndex + ", spineItemPageIndex="
                + spineItemPageIndex + ", spineItemPageCount=" + spineItemPageCount + "]";
    }
}

/*
 * Holds a book that comes in several localizations and keeps one of them selected by its index in
 * the localizations list. The file URL, filename and locale getters without arguments all read the
 * localization at that index. The selection can be set from a number or from a localization
 * object.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BookItemModel extends BaseItemModel {
    private static final String TAG = BookItemModel.class.getSimpleName();
    @SerializedName(value = "localizations")
    private ArrayList<BookLocalizationModel> localizations = new ArrayList<>();
    @SerializedName(value = "situational_category")
    private String situationalCategory;

    /**
     * Starts at 0, so the getters without arguments read the first localization unless another one
     * is chosen.
     */
    private int selectedBookNumber = 0;

    public ArrayList<BookLocalizationModel> getLocalizations() {
        return localizations;
    }

    public void setLocalizations(ArrayList<BookLocalizationModel> items) {
        this.localizations = items;
    }

    public String getSituationalCategory() {
        return situationalCategory;
    }

    public void setSituationalCategory(String situationalCategory) {
        this.situationalCategory = situationalCategory;
    }
    public void setSelectedBookNumber(int selectedBookNumber) {
        this.selectedBookNumber = selectedBookNumber;
    }

    public int getSelectedBookNumber() {
        return this.selectedBookNumber;
    }

    public String getFileUrl() {
        return getFileUrl(getSelectedBookNumber());
    }

    /**
     * Reads the localization at the given index. An index outside the list makes ArrayList.get
     * throw IndexOutOfBoundsException.
     */
    public String getFileUrl(int bookNumber) {
        return getLocalizations().get(bookNumber).getMedia();
    }

    public String getFilename(){
        return getFilename(getSelectedBookNumber());
    }

    /**
     * Returns the text after the last slash: "a/b/c.epub" gives "c.epub". A URL with no slash
     * gives lastIndexOf -1, so the whole string is returned. A null media URL throws.
     */
    public String getFilename(int bookNumber) {
        String fileUrl = getFileUrl(bookNumber);
        return fileUrl.substring(fileUrl.lastIndexOf('/') + 1, fileUrl.length());
    }

    public String getLocalization() {
        return getLocalizations().get(getSelectedBookNumber()).getLocaleName();
    }

    /**
     * Compares by reference (==), so only the same object that is in the list matches, not an
     * equal copy. If nothing matches, the selection stays as it was. Any exception, such as a null
     * list, is printed and not rethrown.
     */
    public void setSelectedBookNumber(BookLocalizationModel e) {
        try {
            for (int i = 0; i < localizations.size(); i++) {
                BookLocalizationModel c = localizations.get(i);
                if (c == e) {
                    setSelectedBookNumber(i);
                    return;
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}

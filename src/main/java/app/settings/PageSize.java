/*
 * Lists nine page formats, each with an id, label, width, height and print standard name. A static
 * helper builds the format menu and looks formats up by id. fitToBounds scales a format's
 * proportions into given view bounds, taking a quarter-turn rotation into account. isNonDocument
 * marks the whiteboard and passport formats.
 */
package app.settings;

import app.bottommenu.BottomMenuItem;
import app.bottommenu.BottomMenuItemTextWithIcon;
import app.bottommenu.BottomMenuItemTextWithSwitch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.opencv.core.Point;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public enum PageSize{
    Whiteboard(0, "Whiteboard", 297, 594, "ISO_A4"),
    A4(1, "A4", 297, 210, "ISO_A4"),
    DriversLicense(2, "Driver's license", 86, 54, "ISO_A4"),
    IdCard(3, "ID card", 86, 54, "ISO_A4"),
    Standart(4, "Document", 420, 315, "ISO_A4"),
    Passport(5, "Passport", 88, 125, "ISO_A4"),
    Letter(6, "Letter", 279, 216, "NA_LETTER"),
    Legal(7, "Legal", 356, 216, "NA_LEGAL"),
    Tabloid(8, "Tabloid", 432, 279, "NA_TABLOID");

    private int width;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    private int height;

    public int getId() {
        return id;
    }

    private int id;

    public String getLabel() {
        return label;
    }

    public String getStandard() {
        return standard;
    }

    private String label;

    private String standard;

    public boolean isNonDocument() {
        // True only for Whiteboard and Passport.
        return id == Whiteboard.id || id == Passport.id;
    }


    /**
     * Built with a null marker, which only reaches the private constructor.
     */
    public static final PageSizeHelper helper = new PageSizeHelper(null);

    public static final class PageSizeHelper{
        private PageSizeHelper() {

        }

        public PageSizeHelper(DefaultConstructorMarker marker) {
            this();
        }


        public List<BottomMenuItem> buildFormatList(String currentFormatName, boolean switchValue){
            List<BottomMenuItem> itemList = new ArrayList<>();
            // The switch row comes first and carries switchValue; one row per format follows in
            // declaration order.
            itemList.add(new BottomMenuItemTextWithSwitch("Apply to All Pages", 35, switchValue));
            Collection<BottomMenuItemTextWithIcon> collection = new ArrayList<BottomMenuItemTextWithIcon>(values().length);
            for (PageSize format: values()) {
                // A row is marked current when its label equals currentFormatName exactly.
                BottomMenuItemTextWithIcon e = new BottomMenuItemTextWithIcon(format.getLabel(), null, format.getId(), Intrinsics.areEqual(format.getLabel(), currentFormatName));
                collection.add(e);
            }
            itemList.addAll(collection);
            return itemList;
        }



        public PageSize findById(int id){
            Collection<PageSize> filtered = new ArrayList<>();
            for (PageSize format : PageSize.values()) {
                if (format.getId() == id) {
                    filtered.add(format);
                }
            }
            // Returns the first format with that id; an id no format has leaves the list empty and
            // get(0) throws IndexOutOfBoundsException.
            return CollectionsKt.take(filtered,1 ).get(0);
        }

    }

    // Fits the paper proportions into the w x h bounds; a quarter-turn rotation swaps which side is fitted
    public Point fitToBounds(int additionalRotate, int h, int w){
        double pw = this.width;
        double ph = this.height;
        double cw;
        double ch;
        // Any rotation other than 0 or ±180, such as 90 or -270, takes the rotated branch.
        if (Math.abs(additionalRotate) != 0 && Math.abs(additionalRotate) != 180) {
            if(pw > ph){
                cw = w;
                ch = (ph/pw) * cw;
            }else{
                ch = h;
                cw = (pw/ph) * ch;
            }
        }
        else {
            // With no rotation the longer paper side is fitted to h. For A4 (297 by 210) in bounds
            // w=800, h=1000, ch=1000 and cw=210/297·1000≈707; with rotation 90 the other branch
            // gives cw=800 and ch≈566.
            if(pw > ph){
                ch = h;
                cw = (ph/pw) * ch;
            }else{
                cw = w;
                ch = (pw/ph) * cw;
            }
        }
        // If the first fit overflows, both sides shrink by the same ratio so the proportions stay
        // and the result fits inside w by h.
        if(cw > w){
            ch = ch / (cw/w);
            cw = w;
        }
        if(ch > h){
            cw = cw / (ch/h);
            ch = h;
        }
        // The result is width first, while the parameters take h before w.
        return new Point(cw, ch);
    }

    PageSize(int id, String label, int width, int height, String standard) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.id = id;
        this.standard = standard;
    }
}

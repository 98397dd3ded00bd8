package quarovo.cri.qrcriapp.drawer;

/**
 * One drawer row: the shown title, an icon-font glyph, and the simple class name of the activity
 * the row opens.
 */
public class MenuDrawerModel {
    public String title;
    public String icon;
    public String alias;

    public MenuDrawerModel(String title, String icon, String alias) {
        this.title = title;
        this.icon = icon;
        this.alias = alias;
    }
}

/*
 * Plain public record of one option: id, title and stock, all kept as strings as parsed.
 */
package quarovo.cri.qrcriapp.utils;

public class OptionsModel {
    public String id;

    public String title;

    public String stock;

    public OptionsModel(){

    }

    public OptionsModel(String id, String title, String stock){
        this.id = id;
        this.title = title;
        this.stock = stock;
    }
}

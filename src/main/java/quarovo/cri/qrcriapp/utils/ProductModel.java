/*
 * Public record of one product with eleven string fields, prices and stock included, all kept as
 * text as parsed.
 */
package quarovo.cri.qrcriapp.utils;

public class ProductModel {
    public String id;

    public String title;

    public String slug;

    public String price;

    public String special;

    public String engross_price;

    public String engross_special;

    public String stock;

    public String ribbon;

    public String photo;

    public String code;

    public ProductModel(){

    }

    /**
     * The argument order matches the order in which ProductJson reads the fields; swapping two
     * strings here would still compile but would mix up the values.
     */
    public ProductModel(String id, String title, String slug, String price, String special, String engross_price, String engross_special, String stock,String ribbon,
             String photo, String code){
        this.id = id;
        this.title = title;
        this.slug = slug;
        this.price = price;
        this.special = special;
        this.engross_price = engross_price;
        this.engross_special = engross_special;
        this.stock = stock;
        this.ribbon = ribbon;
        this.photo = photo;
        this.code = code;
    }
}

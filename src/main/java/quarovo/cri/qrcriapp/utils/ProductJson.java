/*
 * Turns a JSON array of objects into ProductModel entries by reading each object's "items" array
 * and copying eleven string fields per product. The constructor runs parseItem at once, and
 * callers then read getItems and getErrors. Outer objects without "items" are skipped, and any
 * JSON error ends parsing and adds one "unexpected" error.
 */
package quarovo.cri.qrcriapp.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductJson {
    public List<ProductModel> items = new ArrayList<ProductModel>();
    public List<ErrorsModel> errors_list = new ArrayList<ErrorsModel>();
    public ProductJson(JSONArray jb){
        parseItem(jb);
    }

    public List<ProductModel> getItems(){
        return items;
    }

    public List<ErrorsModel> getErrors(){
        return errors_list;
    }

    public void parseItem(JSONArray jb){
        try {
            // This throws for an empty outer array, which then yields one error and no items.
            JSONObject jo = (JSONObject) jb.get(0);
            if (jb.length() > 0) {
                // Products from every outer object are appended to the one list, in array order.
                for (int i = 0; i < jb.length(); i++) {
                    jo = (JSONObject) jb.get(i);
                    // We need to get the json array
                    if (jo.has("items")) {
                        JSONArray items_array = jo.getJSONArray("items");
                        if (items_array != null)
                            for (int j = 0; j < items_array.length(); j++) {
                                // Then that array contains all objects we need. Create them
                                JSONObject itemo = (JSONObject) items_array.get(j);
                                // getString coerces numbers to text, so a numeric price of 12.5 is
                                // stored as "12.5"; a missing key throws and drops the rest of the
                                // parse, keeping the products added so far.
                                String id = itemo.getString("id");
                                String title = itemo.getString("title");
                                String slug = itemo.getString("slug");
                                String price = itemo.getString("price");
                                String special = itemo.getString("special");
                                String engross_price = itemo.getString("engross_price");
                                String engross_special = itemo.getString("engross_special");
                                String stock = itemo.getString("stock");
                                String ribbon = itemo.getString("ribbon");
                                String photo = itemo.getString("photo");
                                String code = itemo.getString("code");
                                items.add(new ProductModel(id, title, slug, price, special, engross_price, engross_special, stock, ribbon, photo, code));
                            }
                    }
                }
            }
        } catch (JSONException e) {
            errors_list.add(new ErrorsModel("unexpected"));
        }
    }
        /**
         * Clears the parsed products but leaves errors_list as it is.
         */
        public void refresh(){
            items.clear();
        }
    }

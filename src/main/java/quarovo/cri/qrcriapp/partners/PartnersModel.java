/*
 * Immutable partner record with seventeen public final fields, each set once by the constructor
 * and exposed through a matching getter. PartnersAdapter reads only the name, type name, county
 * and logo. It treats an empty logo string as "no logo", so logo must never be null when shown in
 * that list.
 */
package quarovo.cri.qrcriapp.partners;

public class PartnersModel{

    public final String id;
    public final String userId;
    /**
     * Typed as Object rather than String, so callers must cast it or call toString before using it
     * as text.
     */
    public final Object editionId;
    public final String judetId;
    public final String locationId;
    public final String name;
    public final String phone;
    public final String email;
    public final String address;
    public final String web;
    public final String contactPerson;
    /**
     * An empty string means "no logo" to PartnersAdapter, which shows an icon glyph instead. Any
     * other value is handed to Glide as the image source.
     */
    public final String logo;
    public final String status;
    public final String typeName;
    public final String county;
    public final String city;
    public final String edition;

    /**
     * Seventeen positional arguments, sixteen of them String, so a swapped pair still compiles.
     * The order here defines how each value is stored.
     */
    public PartnersModel(String id,String userId,Object editionId,String judetId,String locationId,String name,
                         String phone,String email,String address,String web,String contactPerson,String logo,
                         String status,String typeName,String county,String city,String edition){
           this.id = id;
           this.userId = userId;
           this.editionId = editionId;
           this.judetId = judetId;
           this.locationId = locationId;
           this.name = name;
           this.phone = phone;
           this.email = email;
           this.address = address;
           this.web = web;
           this.contactPerson = contactPerson;
           this.logo = logo;
           this.status = status;
           this.typeName = typeName;
           this.county = county;
           this.city = city;
           this.edition = edition;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public Object getEditionId() {
        return editionId;
    }

    public String getJudetId() {
        return judetId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getWeb() {
        return web;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public String getLogo() {
        return logo;
    }

    public String getStatus() {
        return status;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getCounty() {
        return county;
    }

    public String getCity() {
        return city;
    }

    public String getEdition() {
        return edition;
    }
}

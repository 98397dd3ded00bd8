/*
 * Holds one dashboard row as public string fields that the adapter reads directly, with Type
 * choosing which layout and which fields are shown. The full constructor fills all sixteen fields
 * positionally, the empty one leaves them all null, and the getters and setters cover only some of
 * them.
 */
package quarovo.cri.qrcriapp.dashboard;

public class DashboardModel
{
    /**
     * All values are strings, including counters and flags: Type is compared against "0" to "6",
     * and project_implicat and action_implicat against "1" and "0".
     */
    public String ID,Name,Description,Subtitle,Author,Category,CreatedDate,Logo,Image,Type,hasappointment,hasrequest,projecttype,iscontinue,project_implicat,action_implicat;

    /**
     * Arguments are positional and stored under different names: project_id goes to ID and Title
     * to Name, and their order differs from the field declaration order.
     */
    public DashboardModel(String project_id, String Title, String Description,String Subtitle,String Author, String Logo,String Image,String CreatedDate,String Category,String Type,String hasappointment,String hasrequest,String projecttype,String iscontinue,String project_implicat,String action_implicat)
    {
        super();
        this.ID = project_id;
        this.Name = Title;
        this.Logo = Logo;
        this.Image = Image;
        this.CreatedDate = CreatedDate;
        this.Category = Category;
        this.Description = Description;
        this.Subtitle = Subtitle;
        this.Author = Author;
        this.Type = Type;
        this.hasappointment = hasappointment;
        this.hasrequest = hasrequest;
        this.projecttype = projecttype;
        this.iscontinue = iscontinue;
        this.project_implicat = project_implicat;
        this.action_implicat = action_implicat;
    }

    /**
     * Leaves Type null, so the adapter's Type comparisons throw until setType is called.
     */
    public DashboardModel()
    {
        super();
    }

    public String getAuthor()
    {
        return this.Author;
    }

    public void setAuthor(String Author)
    {
        this.Author = Author;
    }

    public String getImage()
    {
        return this.Image;
    }

    public void setImage(String img)
    {
        this.Image = img;
    }


    public String getSubtitle()
    {
        return this.Subtitle;
    }

    public void setSubtitle(String Subtitle)
    {
        this.Subtitle = Subtitle;
    }


    public String getID()
    {
        return this.ID;
    }

    public void setID(String ID)
    {
        this.ID = ID;
    }

    public String getName()
    {
        return this.Name;
    }

    public void setName(String Name)
    {
        this.Name = Name;
    }

    public String getDescription()
    {
        return this.Description;
    }

    public void setDescription(String Description)
    {
        this.Description = Description;
    }

    public String getLogo()
    {
        return this.Logo;
    }

    public void setLogo(String Logo)
    {
        this.Logo = Logo;
    }

    public String getCreatedDate()
    {
        return this.CreatedDate;
    }

    public void setCreatedDate(String CreatedDate)
    {
        this.CreatedDate = CreatedDate;
    }

    public String getCategory()
    {
        return this.Category;
    }

    public void setCategory(String Category)
    {
        this.Category = Category;
    }

    /**
     * Returns the raw string the adapter compares to choose layouts and bindings.
     */
    public String getType()
    {
        return this.Type;
    }

    public void setType(String Type)
    {
        this.Type = Type;
    }
}

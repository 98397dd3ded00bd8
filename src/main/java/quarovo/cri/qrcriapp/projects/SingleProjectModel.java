/*
 * A plain data holder for one project-screen row, with every field a public String. The adapter
 * reads the fields directly and picks the layout from Type; ten of the sixteen fields also have a
 * getter and a setter.
 */
package quarovo.cri.qrcriapp.projects;

public class SingleProjectModel {

	/**
	 * Type selects the row layout ("0" to "5"). The adapter calls equals on Type, Subtitle,
	 * Description and action_implicat, so those must be non-null for the rows that read them.
	 */
	public String ID, Name, Logo, Image, CreatedDate, Category, Description,
			Subtitle, Author, Type, contract, contract_info,
			project_implicat, action_implicat,
			hasVolunteerRequests, hasAppointment;

	/**
	 * Leaves every field null; fields are then filled through the setters or direct field access.
	 */
	public SingleProjectModel() {
	}

	/**
	 * The parameter order differs from the field order: type is the tenth argument, and
	 * hasAppointment, hasVolunteerRequests and action_implicat come twelfth to fourteenth, so
	 * positional calls must follow this list exactly.
	 */
	public SingleProjectModel(String ID, String name, String description, String subtitle, String author,
	                          String logo, String image, String createdDate, String category, String type, String project_implicat,
	                          String hasAppointment, String hasVolunteerRequests, String action_implicat, String contract,
	                          String contract_info) {
		this.ID = ID;
		this.Name = name;
		this.Logo = logo;
		this.Image = image;
		this.CreatedDate = createdDate;
		this.Category = category;
		this.Description = description;
		this.Subtitle = subtitle;
		this.Author = author;
		this.Type = type;
		this.hasAppointment = hasAppointment;
		this.hasVolunteerRequests = hasVolunteerRequests;
		this.project_implicat = project_implicat;
		this.action_implicat = action_implicat;
		this.contract = contract;
		this.contract_info = contract_info;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		Image = image;
	}

	public String getSubtitle() {
		return Subtitle;
	}

	public void setSubtitle(String subtitle) {
		Subtitle = subtitle;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public String getLogo() {
		return Logo;
	}

	public void setLogo(String logo) {
		this.Logo = logo;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String created_date) {
		this.CreatedDate = created_date;
	}

	public String getCategory() {
		return Category;
	}

	public void setCategory(String category) {
		this.Category = category;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		this.Type = type;
	}

}

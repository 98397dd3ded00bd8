/*
 * Immutable holder for one news record: eleven public final strings, each set once by the
 * constructor and readable either directly or through its getter.
 */
package quarovo.cri.qrcriapp.news;

public class SingleNewsModel{

    public final String id;
    public final String projectId;
    public final String title;
    public final String subTitle;
    public final String excerpt;
    public final String content;
    public final String author;
    public final String mainImage;
    /**
     * Kept as the raw string it was built with and never parsed here, so any date formatting or
     * comparison happens in the caller.
     */
    public final String createdDate;
    public final String status;
    public final String project;

    /**
     * Every parameter is a String, so passing arguments in the wrong order still compiles and only
     * shows up as mislabeled data. Callers must follow this exact parameter order.
     */
    public SingleNewsModel(String id,String projectId,String title,String subTitle,String excerpt,String content,
                           String author,String mainImage,String createdDate,String status,String project){
           this.id = id;
           this.projectId = projectId;
           this.title = title;
           this.subTitle = subTitle;
           this.excerpt = excerpt;
           this.content = content;
           this.author = author;
           this.mainImage = mainImage;
           this.createdDate = createdDate;
           this.status = status;
           this.project = project;
    }

    public String getId() {
        return id;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getMainImage() {
        return mainImage;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getStatus() {
        return status;
    }

    public String getProject() {
        return project;
    }
}

/*
 * Holds one news article as final strings passed in through the constructor. NewsAdapter reads
 * mainImage, title, subTitle, excerpt, project, createdDate and author straight from the public
 * fields, and the getters return the same values.
 */
package quarovo.cri.qrcriapp.news;

public class NewsModel {

    public final String id,projectId,title,subTitle,excerpt,content,
            author,mainImage,createdDate,status,project;

    /**
     * The eleven String parameters follow the field order. Two swapped arguments still compile and
     * show up only as wrong text on screen, for example the author in the date slot.
     */
    public NewsModel(String id, String projectId, String title, String subTitle, String excerpt, String content, String author, String mainImage, String createdDate, String status, String project) {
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

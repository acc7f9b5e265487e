/*
 * Mutable bean with no logic of its own. Every field is set and read as given, with no checks.
 * Readers such as AvatarUrlResolver split the joined url and filePath values themselves and pick
 * the entry they need.
 */
package model;

/**
 * One downloaded post and its author. Media URLs and saved files are each joined by "BreakChar".
 * fileType: 1 image, 2 video, 4 none, 5 voice. Stored in the InsBean table by InsBeanDao.
 */
public class UserInfo {
    /**
     * A boxed Long, so it is null until something sets it.
     */
    private Long id;
    private String userId;
    private String userName;
    private String userLink;
    private String avatar;
    private String content;
    private String label;
    /**
     * One or more media URLs. AvatarUrlResolver falls back to the first one when no saved file
     * exists and there is no thumbnail.
     */
    private String url;
    private String thumbnail;
    /**
     * Defaults to 0, which is none of the listed codes, until it is set.
     */
    private int fileType;
    private int platformCode;
    /**
     * Local paths of the saved files. A pin with two images stores two paths here, in the order of
     * the images.
     */
    private String filePath;
    private long size;
    /**
     * Link to the post's page. For a Pinterest post, the origin action opens it in the Pinterest
     * app.
     */
    private String originUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLink() {
        return userLink;
    }

    public void setUserLink(String userLink) {
        this.userLink = userLink;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public int getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(int platformCode) {
        this.platformCode = platformCode;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }
}

/*
 * Reads a pin page's HTML and fills a UserInfo with the author, the title text split into text and
 * hashtags, the description, and a media URL with its file type (2 for video, 1 for image). The
 * author comes from the first of several attribution blocks that exists, falling back to an empty
 * element. Media is tried in a fixed order, from an inline video, to the main-pin image divs, to a
 * single image div, to the page's JSON-LD scripts. The first two return as soon as they yield a
 * URL, while the last two can both run and the JSON-LD result overwrites the single image.
 * parseTags is also public and writes into the same UserInfo.
 */
package com.mt.downloader.utils;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import common.GsonUtils;
import common.RegexUtils;
import htmlparser.HtmlParser;
import logging.LogUtil;
import model.UserInfo;
import platform.Platform;

import org.jsoup.nodes.Element;

public class PinterestParser {

    /**
     * Never returns null. When nothing matches, the result carries only the platform code, any
     * text found, and file type 4.
     */
    public static UserInfo parsePin(String html) {
        UserInfo userInfo = new UserInfo();
        userInfo.setPlatformCode(Platform.PINTEREST.getType());
        Element doc = HtmlParser.parse(html).body();
        // Attribution blocks are tried in order: user-rep, then official-user-attribution, then
        // the story slideshow. The video is only searched for inside the slideshow block, so a pin
        // with a user block never takes the inline-video path.
        Element ele = doc.selectFirst("div[data-test-id=user-rep]");
        if (null == ele) {
            ele = doc.selectFirst("div[data-test-id=official-user-attribution]");
        }
        Element videoEle = null;
        if (null == ele) {
            ele = doc.selectFirst("div[data-test-id=story-pin-full-bleed-slideshow-mweb]");
            if (null == ele) {
                // With none of the blocks the author stays empty, and the media is still read.
                ele = new Element("div");
            }
            videoEle = ele.selectFirst("video");
        }

        Element aEle = ele.selectFirst("a");
        if (null != aEle) {
            userInfo.setUserLink(aEle.attr("href"));
        }
        Element imgEle = ele.selectFirst("img");
        if (null != imgEle) {
            userInfo.setUserName(imgEle.attr("alt"));
            // When the link carries no href, one is built from the avatar's alt text with spaces
            // removed, e.g. "Some Shop" becomes "/SomeShop/".
            if(TextUtils.isEmpty(userInfo.getUserLink())){
                userInfo.setUserLink("/"+userInfo.getUserName().replace(" ","")+"/");
            }
            userInfo.setAvatar(imgEle.attr("src"));
        } else {
            Element titleEle = ele.selectFirst("title");
            userInfo.setUserName(null == titleEle ? "" : titleEle.text());
        }
        LogUtil.tag("MtDownload").debug("name:" + userInfo.getUserName());
        // The title is parsed before the description is read. parseTags only sets the label when
        // it is empty, and a description found below then replaces whatever label the hashtags
        // gave.
        Element contentEle = doc.selectFirst("div[data-test-id=pinTitle]");
        if (null != contentEle) {
            parseTags(userInfo, contentEle.text());
        }
        Element descEle = doc.selectFirst("div[data-test-id=CloseupDescriptionContainer]");
        if (null != descEle) {
            userInfo.setLabel(descEle.text());
        }
        if (videoEle != null) {
            String videoUrl = videoEle.attr("src");
            // "blob" URLs only resolve inside the page that made them, so they fall through to the
            // image and JSON-LD paths.
            if (!TextUtils.isEmpty(videoUrl) && !videoUrl.startsWith("blob")) {
                userInfo.setUrl(videoUrl);
                userInfo.setThumbnail(videoEle.attr("poster"));
                userInfo.setFileType(2);
                return userInfo;
            }
        }
        Element pinEle = doc.selectFirst("div[data-test-id=CloseupMainPin]");
        if (null != pinEle) {
            // Each image div holds its URL in a CSS url(...) in its style. The quotes are stripped
            // and the URLs are joined with "BreakChar". For example, url("a.jpg") and url("b.jpg")
            // give "a.jpgBreakCharb.jpg". The method returns here whenever such divs exist, even
            // if none gave a URL.
            ArrayList<Element> eles = pinEle.select("div[role=img]");
            if (eles.size() > 0) {
                StringBuilder urls = new StringBuilder();
                for (int i = 0, size = eles.size(); i < size; i++) {
                    Element element = eles.get(i);
                    String styleVal = element.attr("style");
                    String matchUrl = RegexUtils.match(styleVal, "url\\((.*?)\\)")[1];
                    if (!TextUtils.isEmpty(matchUrl)) {
                        matchUrl = matchUrl.replace("\"", "");
                        if (urls.length() > 0) {
                            urls.append("BreakChar");
                        }
                        urls.append(matchUrl);
                    }
                }
                userInfo.setUrl(urls.toString());
                userInfo.setFileType(1);
                return userInfo;
            }
        }
        String imageUrl = "";
        Element imageEle = doc.selectFirst("div[aria-label=image]");
        if (imageEle != null) {
            String styleVal = imageEle.attr("style");
            // Group 1 of the match is the text between the parentheses of url(...).
            imageUrl = RegexUtils.match(styleVal, "url\\((.*?)\\)")[1];
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageUrl.replace("\"", "");
            userInfo.setUrl(imageUrl);
            userInfo.setFileType(1);
        } else {
            userInfo.setFileType(4);
        }
        // Each JSON-LD script is scanned after every space in its text is removed. The first
        // script whose @type names a VideoObject or a SocialMediaPosting sets the URL and type and
        // ends the scan. A posting with an empty image leaves the earlier values in place.
        ArrayList<Element> jsonEles = doc.select("script[type=application/ld+json]");
        for (Element element : jsonEles) {
            if(null == element){
                continue;
            }
            String jsonText = element.data();
            JsonObject jsonObject = GsonUtils.getGson().fromJson(jsonText.replace(" ", ""), JsonObject.class);
            if (!jsonObject.has("@type")) {
                continue;
            }
            String type = jsonObject.get("@type").getAsString();
            if (type.contains("VideoObject")) {
                String videoUrl = jsonObject.get("contentUrl").getAsString();
                if (jsonObject.has("thumbnailUrl")) {
                    userInfo.setThumbnail(jsonObject.get("thumbnailUrl").getAsString());
                }
                userInfo.setUrl(videoUrl);
                userInfo.setFileType(2);
                break;
            } else if (type.contains("SocialMediaPosting")) {
                String postImageUrl = jsonObject.get("image").getAsString();
                if (!TextUtils.isEmpty(postImageUrl)) {
                    userInfo.setUrl(postImageUrl);
                    userInfo.setFileType(1);
                }
                break;
            }
        }
        return userInfo;
    }

    /**
     * Text before the first '#' is kept as content. After that, the first word of each tag goes to
     * the label and the rest of its words go back to the content. For example, "Nice shot #sunset
     * beach #sky" gives the content "Nice shot  beach" and the tags "#sunset #sky". Text with no
     * '#' becomes the content unchanged, and empty or null text changes nothing.
     */
    public static void parseTags(UserInfo userInfo, String content) {
        if (!TextUtils.isEmpty(content)) {
            StringBuilder likes=new StringBuilder();
            StringBuilder tags=new StringBuilder();
            if(content.contains("#")){
                int index=content.indexOf("#");
                likes.append(content.substring(0,index));
                String tagsStr=content.substring(index);
                String[] tagsArray=tagsStr.split("#");
                for(String temp:tagsArray){
                    String trimmed=temp.trim();
                    if(TextUtils.isEmpty(trimmed)){
                        continue;
                    }
                    if(trimmed.contains(" ")){
                        String[] newStrArray=trimmed.split(" ");
                       tags.append("#").append(newStrArray[0]).append(" ");
                        String likeStr=trimmed.substring(newStrArray[0].length());
                        likes.append(likeStr);
                    }else{
                        tags.append("#").append(temp);
                    }
                }
                userInfo.setContent(likes.toString());
                if(TextUtils.isEmpty(userInfo.getLabel())){
                    userInfo.setLabel(tags.toString());
                }
                LogUtil.tag("MtDownload").debug("label:"+userInfo.getLabel());
            }else{
                userInfo.setContent(content);
            }

            LogUtil.tag("MtDownload").debug("content:" + userInfo.getContent());
        }
    }
}

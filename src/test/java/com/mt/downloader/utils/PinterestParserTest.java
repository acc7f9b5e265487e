/*
 * Tests of PinterestParser.parsePin on small HTML fragments, checking which fields it fills from
 * the story-pin, image and author blocks.
 */
package com.mt.downloader.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class PinterestParserTest {

    @Test
    public void aStoryPinWithoutAuthorBlockGivesItsVideo() {
        // The img alt gives the user link with its space removed, the video gives the URL and the
        // poster gives the thumbnail.
        UserInfo pin = PinterestParser.parsePin("<div data-test-id=\"story-pin-full-bleed-slideshow-mweb\">"
                + "<img alt=\"Ann Lee\" src=\"https://i/a.jpg\"><video src=\"https://v/s.mp4\" poster=\"https://i/p.jpg\"></video>"
                + "</div><div data-test-id=\"pinTitle\">Nice #travel #sunset beach</div>");
        assertEquals(2, pin.getFileType());
        assertEquals("https://v/s.mp4", pin.getUrl());
        assertEquals("https://i/p.jpg", pin.getThumbnail());
        assertEquals("/AnnLee/", pin.getUserLink());
        // Each hashtag moves to the label followed by a space and leaves a double space behind in
        // the content.
        assertEquals("Nice  beach", pin.getContent());
        assertEquals("#travel #sunset ", pin.getLabel());
    }

    @Test
    public void imagesAreReadWithoutAnAuthorOrItsName() {
        String images = "<div data-test-id=\"CloseupMainPin\"><div role=\"img\" style=\"background: url(https://i/1.jpg)\"></div>"
                + "<div role=\"img\" style=\"background: url(https://i/2.jpg)\"></div></div>";
        // Several background images are joined with "BreakChar", even with no author block
        // present.
        assertEquals("https://i/1.jpgBreakCharhttps://i/2.jpg", PinterestParser.parsePin(images).getUrl());
        // The author block's href becomes the user link, and image posts get file type 1.
        UserInfo pin = PinterestParser.parsePin("<div data-test-id=\"user-rep\"><a href=\"/ann/\">Ann</a></div>" + images);
        assertEquals("/ann/", pin.getUserLink());
        assertEquals(1, pin.getFileType());
    }
}

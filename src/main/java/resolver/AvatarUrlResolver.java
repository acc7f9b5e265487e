package resolver;

import android.text.TextUtils;

import java.io.File;

import model.UserInfo;

/**
 * Picks one picture source for a post.
 */
public class AvatarUrlResolver {

    /**
     * The picture to show for a post: its first saved file that exists, else its thumbnail, else
     * its first media URL; null when it has none.
     */
    public static String resolve(UserInfo info) {
        if (!TextUtils.isEmpty(info.getFilePath())) {
            // Paths are tried in order. With "a.jpgBreakCharb.jpg" and a.jpg deleted, the result
            // is b.jpg; if no path exists, the thumbnail is tried next.
            for (String path : TextUtils.split(info.getFilePath(), "BreakChar")) {
                if (new File(path).exists()) {
                    return path;
                }
            }
        }
        if (!TextUtils.isEmpty(info.getThumbnail())) {
            return info.getThumbnail();
        }
        if (!TextUtils.isEmpty(info.getUrl())) {
            // Only the first of several URLs is used.
            return TextUtils.split(info.getUrl(), "BreakChar")[0];
        }
        return null;
    }
}

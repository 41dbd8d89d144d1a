/*
 * Splits HTML-like content into a list of text and image items, treating only img tags that carry
 * class="ke_img" as images. Text between such tags becomes item 1001. Each such tag becomes 1003
 * when its src is an emoticon URL and 1002 otherwise, and the item keeps the whole tag and the
 * src.
 */
package com.sollenex.android.base.util;

import android.text.TextUtils;

import com.sollenex.android.community.model.SNBTextItem;

import java.util.ArrayList;
import java.util.List;

public class RichTextParser {

	public static List<SNBTextItem> parseContent(String rawContent) {
		List<SNBTextItem> list = new ArrayList<SNBTextItem>();

		StringBuffer buffer = new StringBuffer(rawContent);

		final String imgTagOpen = "<img";
		final String imgSrcStart = "src=\"";
		int position = 0;
		int textStartPos = 0;

		// Example: <p>Hi</p><img class="ke_img" src="a.png">end gives text "Hi", one image item
		// for a.png, then text "end".
		while (buffer.indexOf(imgTagOpen, position) >= 0) {
			int currentImgStart = buffer.indexOf(imgTagOpen, position);
			int currentImgEnd = buffer.indexOf(">", currentImgStart);

			if (currentImgEnd == -1) {
				break;
			}

			// Other img tags stay in the text; position moves to them so the search continues past
			// them.
			if (!buffer.substring(currentImgStart, currentImgEnd + 1).contains(
					"class=\"ke_img\"")) {
				position = currentImgEnd;
				continue;
			}

			int srcIndex = buffer.indexOf(imgSrcStart, currentImgStart);
			int srcStart = srcIndex + imgSrcStart.length();
			int srcEnd = buffer.indexOf("\"", srcStart);

			// The src must lie inside this tag, because indexOf may have found one in a later tag.
			// A ke_img tag without its own src is deleted from the buffer, and the search resumes
			// at the same position.
			if (srcIndex != -1 && srcEnd != -1 && srcIndex <= currentImgEnd
					&& srcEnd <= currentImgEnd) {
				String imgSrc = buffer.substring(srcStart, srcEnd);
				// A segment of fewer than two characters before an image is dropped.
				if ((currentImgStart - textStartPos) > 1) {
					String text = buffer.substring(textStartPos,
							currentImgStart).replaceAll("&nbsp;", "");
					if (text.endsWith("</p>")) {
						text = text.substring(0, text.length() - 4);
					}

					if (text.startsWith("<p>")) {
						text = text.substring(3, text.length());
					}
					// Segments made only of br or p tags are skipped, and trailing <br/> tags are
					// stripped from the rest.
					if (!TextUtils.isEmpty(text)
							&& !text.matches("^(</?br/?>)*$")
							&& !text.matches("^(</?p/?>)*$")) {
						while (text.endsWith("<br/>")) {
							text = text.substring(0, text.length() - 5);
						}
						list.add(new SNBTextItem(1001, text));
					}
				}
				list.add(ImageUrlUtil
						.isEmoticon(imgSrc) ? new SNBTextItem(1003,
						buffer.substring(currentImgStart, currentImgEnd + 1),
						imgSrc) : new SNBTextItem(1002,
						buffer.substring(currentImgStart, currentImgEnd + 1),
						imgSrc));
				// Later text starts right after this tag.
				textStartPos = currentImgEnd + 1;
				position = currentImgEnd;
			} else {
				buffer.delete(currentImgStart, currentImgEnd + 1);
			}

		}

		// The trailing text is added without the &nbsp; and tag trimming applied to earlier
		// segments.
		String text = buffer.substring(textStartPos, buffer.length());
		if (!TextUtils.isEmpty(text) && !text.matches("^(</?br/?>)*$")
				&& !text.matches("^(</?p/?>)*$")) {
			list.add(new SNBTextItem(1001, buffer.substring(
					textStartPos, buffer.length())));
		}
		return list;
	}

}

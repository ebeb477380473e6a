/*
 * Formats HTML lists for Android's Html parser, which calls handleTag as opening and closing tags
 * are read while text is appended to output. A stack of open list tags tracks nesting, and a
 * parallel stack holds one counter per open ordered list. An opening li drops a zero-length marker
 * span at the item start and writes the number for ordered lists. The closing li swaps that marker
 * for margin spans, sized by nesting depth, that run to the end of the text.
 */
package app.about;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import ch.garmevio.common.tools.Tools;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class HtmlListTagHandler implements Html.TagHandler {
	private final static int baseIndent = (int) Tools.dpToPx(10);

	private final static int indentStep = baseIndent * 2;

	private final static BulletSpan baseIndentSpan = new BulletSpan(
			baseIndent);

	/**
	 * Finds the newest marker of the given type, removes it and puts each given span from the
	 * marker's start to the current end; an item that added no text only loses its marker.
	 */
	private static void applyToLastSpan(Editable text, Class type,
			Object... what) {
		int len = text.length();
		Object obj = lastSpan(text, type);
		int where = text.getSpanStart(obj);

		text.removeSpan(obj);

		if (where != len) {
			for (Object o : what) {
				text.setSpan(o, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		return;
	}

	private static Object lastSpan(Spanned text, Class type) {
		Object[] spans = text.getSpans(0, text.length(), type);

		if (spans.length == 0) {
			return null;
		}

		return spans[spans.length - 1];
	}

	private static void attachSpanAtEnd(Editable text, Object markerSpan) {
		int len = text.length();
		// SPAN_MARK_MARK keeps this zero-length span in place while later text is appended after
		// it, so it records where the item began.
		text.setSpan(markerSpan, len, len, Spanned.SPAN_MARK_MARK);
	}

	private static class UnorderedListMarker {
	}

	private static class OrderedListMarker {
	}

	Stack listTags = new Stack();
	Stack listCounters = new Stack();

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {
		if (tag.equalsIgnoreCase("ul")) {
			if (opening) {
				listTags.push(tag);
			}
			else {
				listTags.pop();
			}
		}
		else if (tag.equalsIgnoreCase("ol")) {
			if (opening) {
				listTags.push(tag);
				listCounters.push(1);
			}
			else {
				listTags.pop();
				listCounters.pop();
			}
		}
		else if (tag.equalsIgnoreCase("li")) {
			if (opening) {
				if (output.length() > 0
						&& output.charAt(output.length() - 1) != '\n') {
					output.append("\n");
				}

				String newListTag = (String) listTags.peek();

				if (newListTag.equalsIgnoreCase("ol")) {
					attachSpanAtEnd(output, new OrderedListMarker());
					output.append(listCounters.peek().toString() + ". ");
					// Replaces the top counter with its successor, so after writing "1. " the next
					// item reads "2. ".
					listCounters.push(((Integer) listCounters.pop()) + 1);
				}
				else if (newListTag.equalsIgnoreCase("ul")) {
					attachSpanAtEnd(output, new UnorderedListMarker());
				}
			}
			else if (((String) listTags.peek()).equalsIgnoreCase("ul")) {

				// Paragraph margin spans must end at a line break, so the newline is written
				// before the spans are applied.
				if (output.length() > 0
						&& output.charAt(output.length() - 1) != '\n') {
					output.append("\n");
				}

				int indent = baseIndent;

				if (listTags.size() > 1) {
					// we're in a nested list
					indent -= baseIndentSpan.getLeadingMargin(true);

					if (listTags.size() > 2) {
						// our parent is in a nested list
						indent -= ((listTags.size() - 1) * indentStep);
					}
				}

				// establish span structure that BulletSpan wants to see.
				BulletSpan bs = new BulletSpan(indent);
				applyToLastSpan(output, UnorderedListMarker.class,
						new LeadingMarginSpan.Standard(indentStep
								* listTags.size()), bs);
			}
			else if (((String) listTags.peek()).equalsIgnoreCase("ol")) {

				if (output.length() > 0
						&& output.charAt(output.length() - 1) != '\n') {
					output.append("\n");
				}

				// Worked example: depth 1 gives 0, depth 2 gives one indentStep, and depth 3 gives
				// two steps minus one, again one step, so from depth 2 on the margin stays one
				// indentStep.
				int indent = ((listTags.size() - 1) * indentStep);

				if (listTags.size() > 2) {
					// our parent is in a nested list
					indent -= ((listTags.size() - 2) * indentStep);
				}

				applyToLastSpan(output, OrderedListMarker.class,
						new LeadingMarginSpan.Standard(indent));
			}
		}
	}
}

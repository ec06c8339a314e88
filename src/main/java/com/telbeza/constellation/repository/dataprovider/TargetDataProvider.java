package com.telbeza.constellation.repository.dataprovider;

import android.content.Context;
import android.text.Html;

import com.telbeza.constellation.repository.models.Topic;
import com.telbeza.constellation.repository.utils.FileUtils;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class acts as parser and data provider for targets.json file.
 */
class TargetDataProvider extends EntityDataProvider {

	/**
	 * Key of the relative content path inside each targets.json entry.
	 */
	private static final String TARGET = "Target";

	private static final String TITLE = "title";

	private JSONObject mTargets;

	private String mTopicUrl = "";

	private Context mContext;

	public TargetDataProvider() {
		super();
	}

	/**
	 *Fetches the topic-object from targets based on targetId
	 * 
	 * @param targetId
	 *            - topic Id
	 * @return - Topic - after validation this method associates
	 *         constellation-data model to topic object contents
	 */
	public Topic getTopic(String targetId) {
		// Stays null for a null id, a missing id or a malformed entry.
		Topic topic = null;

		if (targetId != null) {
			try {
				// When targets.json could not be loaded, the id is treated as an HTML file name
				// instead of being looked up.
				if (mTargets != null) {
					// getJSONObject throws JSONException for an unknown id, so the catch below
					// leaves topic null.
					JSONObject targetText = mTargets.getJSONObject(targetId);
					if (targetText != null) {
						topic = new Topic();
						topic.setTargetId(targetId);
						topic.setTopicTitle(String.valueOf(Html.fromHtml(targetText
								.getString(TITLE))));
						mTopicUrl = "content" + File.separator
								+ targetText.getString(TARGET);
						topic.setTopicUrl(mTopicUrl);
					}
				} else {
					// No targets loaded: point directly at the HTML file named by the id
					topic = new Topic();
					topic.setTargetId(targetId);
					mTopicUrl = "file://"
							+ getTitleContentPath("content" + File.separator
									+ "HTML" + File.separator + targetId);
					topic.setTopicUrl(mTopicUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return topic;
	}

	/**
	 * Tries to fetch target Id and returns the topic url from contents
	 * 
	 * @param topicURI
	 *            -topic url
	 * @return - url of the matched target Id
	 */
	public String getTopicURLFromContents(String topicURI) {

		String targetURI = null;
		String anchor = null;

		// The anchor keeps its '#', e.g. "x/content/HTML/a.html#s2" gives anchor "#s2" and base
		// "x/content/HTML/a.html".
		if (topicURI.contains("#")) {
			anchor = topicURI.substring(topicURI.indexOf("#"), topicURI.length());
			topicURI = topicURI.substring(0, topicURI.indexOf("#"));
		}

		// The input must contain "content", or substring(-1) throws
		// StringIndexOutOfBoundsException.
		topicURI = getTopicRelativeURL(topicURI);

		if (mTargets == null) {
			return null;
		}

		Iterator<String> targets = mTargets.keys();

		while (targets.hasNext()) {
			String key = targets.next();
			try {
				JSONObject targetText = mTargets.getJSONObject(key);
				if (targetText != null) {
					String targetUri = "file://"
							+ getTitleContentPath("content"
									+ File.separator
									+ targetText.getString(TARGET));
					// Removes "./" and "../" text so the stored relative target can match the
					// relative URL.
					targetUri = targetUri.replace("../", "").replace("./", "");
					// This is a case-insensitive substring match. The loop does not break, so the
					// last matching key in iteration order wins.
					if (targetUri.toLowerCase().contains(
							topicURI.toLowerCase())) {
						targetURI = targetUri;
						if (anchor != null)
							targetURI += anchor;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return targetURI;
	}
	
	/**
	 * Returns the topic relative url from the topic url
	 * @param topicUrl
	 * @return	The relative url of the topic
	 */
	private String getTopicRelativeURL(String topicUrl) {
		String uri = topicUrl.substring(topicUrl.indexOf("content"));
		return uri.substring(uri.indexOf("/"));
	}

	/**
	 * Get the Topic model from targets.json based on topicUrl
	 * 
	 * @param topicUrl
	 * 
	 * @return Topic model
	 */
	public Topic getTopicFromTopicUrl(String topicUrl) {

		if (mTargets == null) {
			return null;
		}

		Iterator<String> targets = mTargets.keys();

		while (targets.hasNext()) {
			String key = targets.next();
			try {
				JSONObject targetText = mTargets.getJSONObject(key);
				// Case-sensitive containment on the raw Target value; the first match is returned.
				if (targetText.getString(TARGET).contains(topicUrl)) {
					Topic topic = new Topic();
					topic.setTargetId(key);
					topic.setTopicTitle(String.valueOf(Html
							.fromHtml(targetText.getString(TITLE))));
					topic.setTopicUrl("file://"
							+ getTitleContentPath("content"
									+ File.separator
									+ targetText.getString(TARGET)));
					return topic;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Get the Topic model from targets.json based on topic title
	 * 
	 * @param topicTitle
	 * 
	 * @return Topic model
	 */
	public Topic getTopicFromTopicTitle(String topicTitle) {

		if (mTargets == null) {
			return null;
		}

		Iterator<String> targets = mTargets.keys();

		while (targets.hasNext()) {
			String key = targets.next();
			try {
				JSONObject targetText = mTargets.getJSONObject(key);

				// Compared with the raw title, before HTML decoding, so markup in the stored title
				// must match exactly.
				if (targetText.getString(TITLE).equals(topicTitle)) {
					Topic topic = new Topic();
					topic.setTargetId(key);
					topic.setTopicTitle(targetText.getString(TITLE));
					topic.setTopicUrl(targetText.getString(TARGET));
					return topic;
				}
			} catch (JSONException e) {
			}
		}

		return null;
	}

	@Override
	public void init(Context context, String titleBasePath) {
		super.init(context, titleBasePath);
		mContext = context;
		parseAndLoadContent(context, getTitleContentPath("meta"
				+ File.separator + "targets.json"));
	}

	private void parseAndLoadContent(Context context, String filePath) {
		try {
			String jsonText = FileUtils.readFile(context, filePath);
			// On a read or parse failure mTargets stays null, and getTopic falls back to the
			// HTML-by-id path.
			mTargets = new JSONObject(jsonText);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

package com.telbeza.constellation.repository.dataprovider;

import android.content.Context;
import android.graphics.Bitmap;

import com.telbeza.constellation.repository.models.HierarchicalList;
import com.telbeza.constellation.repository.models.Parser;
import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.repository.models.Topic;
import com.telbeza.constellation.repository.utils.ParameterVerifier;

import java.util.List;

/**
 * Entry point for title data operations. It is responsible for managing
 * internal data providers.
 */
public class TitleDataManager {

	private String mTitleBasePath;

	private IndexListDataProvider mIndexListDataProvider = null;

	private HierarchicalListDataProvider mHierarchicalListDataProvider = null;

	private TargetDataProvider mTargetDataProvider = null;

	private TitleDataProvider mTitleDataProvider = null;

	private QuestionsDataProvider mQuestionItemDataProvider = null;

	/**
	 * Each provider kind has its own lock, so loading one JSON file does not block lookups of
	 * another kind.
	 */
	private Object mIndexLock = new Object();

	private Object mHierachicalLock = new Object();

	private Object mTargetLock = new Object();

	private Object mQuestionLock = new Object();

	private Object mTitleLock = new Object();

	private String mEdition;

	/**
	 * Initializes the manager with the source path from where the title will
	 * be parsed/consumed
	 * 
	 * @param edition
	 * @param titleBasePath
	 */
	public TitleDataManager(String edition, String titleBasePath) {
		// Both values are checked once here; every provider is later initialised with
		// mTitleBasePath.
		ParameterVerifier.verifyNonEmptyString(edition,
				"edition cannot be empty");
		ParameterVerifier.verifyNonEmptyString(titleBasePath,
				"Title base path cannot be empty");
		this.mEdition = edition;
		this.mTitleBasePath = titleBasePath;
	}

	/**
	 * This method gives/creates hierarchical list in the form of table of
	 * content.
	 * 
	 * @param context
	 * @param edition
	 * @return list of items
	 */
	public List<HierarchicalList> getHierarchicalList(Context context,
			String edition) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		// edition is only validated and is not passed on; the provider reads from the base path.
		ParameterVerifier.verifyNonEmptyString(edition,
				"edition cannot be empty");
		return getIndexDataProvider(context).getHierarchicalList();
	}

	/**
	 * Returns list of Question for given array of its ids
	 * 
	 * @param context
	 * @param questionIds
	 * @return list of questions
	 */
	public List<Question> getQuestionList(Context context, int[] questionIds,
			String netConnectivityState, boolean isEditionEBook) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		// netConnectivityState and isEditionEBook matter only on the first call. Later calls reuse
		// the provider built then.
		return getQuestionItemDataProvider(context, netConnectivityState,
				isEditionEBook).getQuestionList(questionIds);
	}

	/**
	 * Loads questions ahead of time by forcing the provider to be created and initialised.
	 */
	public void parseAndLoadQuestionJson(Context context,
			String netConnectivityState, boolean isEditionEBook) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		getQuestionItemDataProvider(context, netConnectivityState,
				isEditionEBook);
	}

	private QuestionsDataProvider getQuestionItemDataProvider(Context context,
			String netConnectivityState, boolean isEditionEBook) {
		synchronized (mQuestionLock) {
			// Creation and init finish inside the lock, so no other caller gets a half-initialised
			// provider.
			if (null == mQuestionItemDataProvider) {
				mQuestionItemDataProvider = new QuestionsDataProvider();
	
		    initEntityDataProvider(context, mQuestionItemDataProvider, netConnectivityState, isEditionEBook);
			}
			return mQuestionItemDataProvider;
		}
	}

	/**
	 * Fetches items for given topicTitle and itemType. If nested levels are
	 * present then it creates the hierarachical(nested/nested-in-nested)
	 * relationship between the items
	 * 
	 * @param context
	 * @param edition
	 * @param parentHList
	 * @param topicTitle
	 * @param itemType
	 * @return
	 */
	public HierarchicalList setItems(Context context, String edition,
			HierarchicalList parentHList, String topicTitle, Parser itemType) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		ParameterVerifier.verifyNonEmptyString(edition,
				"edition cannot be empty");
		// The hierarchical provider is created once and shared by every setItems call.
		return getHierarchicalListDataProvider(context).setItems(parentHList,
				topicTitle, itemType);
	}

	/**
	 * Get the Topic model for the target id
	 * 
	 * @param context
	 * @param targetId
	 * @return Topic model
	 */
	public Topic getTopic(Context context, String targetId) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		ParameterVerifier.verifyNonEmptyString(targetId,
				"target Id cannot be empty");
		// A null result means the id is unknown or its entry could not be parsed.
		return getTargetDataProvider(context).getTopic(targetId);
	}

	/**
	 * Get the Topic model from targets.json based on topicUrl
	 * 
	 * @param context
	 * @param topicUrl
	 * 
	 * @return Topic model
	 */
	public Topic getTopicFromTopicUrl(Context context, String topicUrl) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		ParameterVerifier.verifyNonEmptyString(topicUrl,
				"topic url cannot be empty");
		return getTargetDataProvider(context).getTopicFromTopicUrl(topicUrl);
	}

	/**
	 * Get the Topic model from targets.json based on topic title
	 * 
	 * @param context
	 * @param topicTitle
	 * 
	 * @return Topic model
	 */
	public Topic getTopicFromTopicTitle(Context context, String topicTitle) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		ParameterVerifier.verifyNonEmptyString(topicTitle,
				"topic title cannot be empty");
		return getTargetDataProvider(context).getTopicFromTopicTitle(topicTitle);
	}

	/**
	 * Fetches title logo from contents
	 * 
	 * @param context
	 * @param edition
	 * @return Bitmap for titleLogo, null if not available for title
	 */
	public Bitmap getTitleLogoFromContents(Context context, String edition) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		ParameterVerifier.verifyNonEmptyString(edition,
				"edition cannot be empty");
		return getTitleDataProvider(context).getTitleLogoFromContents();
	}

	/**
	 * Get the matching topic url from the targets
	 * 
	 * @param context
	 * @param targetUri
	 *            - topic url
	 * @return matched topic url, or null if none matches
	 */
	public String getTopicURLFromContents(Context context, String targetUri) {
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		ParameterVerifier.verifyNonEmptyString(targetUri,
				"target Id cannot be empty");
		// Returns null when no target path contains the given URL.
		return getTargetDataProvider(context).getTopicURLFromContents(targetUri);
	}

	/**
	 * IndexListDataProvider initialization
	 * 
	 * @param context
	 * @return
	 */
	private IndexListDataProvider getIndexDataProvider(Context context) {
		synchronized (mIndexLock) {
			// Unlike the other getters, this creates and initialises a new provider on every call,
			// so each call reloads the index.
			mIndexListDataProvider = new IndexListDataProvider();
			initEntityDataProvider(context, mIndexListDataProvider);
			return mIndexListDataProvider;
		}
	}

	/**
	 * HierarchicalListDataProvider initialization
	 * 
	 * @param context
	 * @return
	 */
	private HierarchicalListDataProvider getHierarchicalListDataProvider(Context context) {
		synchronized (mHierachicalLock) {
			if (null == mHierarchicalListDataProvider) {
				mHierarchicalListDataProvider = new HierarchicalListDataProvider();
	
		    initEntityDataProvider(context, mHierarchicalListDataProvider);
			}
			return mHierarchicalListDataProvider;
		}
	}

	/**
	 * TargetDataProvider initialization
	 * 
	 * @param context
	 * @return
	 */
	private TargetDataProvider getTargetDataProvider(Context context) {
		synchronized (mTargetLock) {
			if (null == mTargetDataProvider) {
				mTargetDataProvider = new TargetDataProvider();
				initEntityDataProvider(context, mTargetDataProvider);
			}
			return mTargetDataProvider;
		}
	}

	/**
	 * TitleDataProvider initialization
	 * 
	 * @param context
	 * @return
	 */
	private TitleDataProvider getTitleDataProvider(Context context) {
		synchronized (mTitleLock) {
			if (null == mTitleDataProvider) {
				mTitleDataProvider = new TitleDataProvider();
				initEntityDataProvider(context, mTitleDataProvider);
			}
			return mTitleDataProvider;
		}
	}

	/**
	 * Common initialization code for set of internal entity data provider
	 * 
	 * @param context
	 * @param entityDataProvider
	 */
	private void initEntityDataProvider(Context context,
			EntityDataProvider entityDataProvider) {
		// A null provider is ignored, so callers do not need to check for one.
		if (null != entityDataProvider) {
			entityDataProvider.init(context, mTitleBasePath);
		}
	}

	
	private void initEntityDataProvider(Context context,
			EntityDataProvider entityDataProvider, String netConnectivityState,
			boolean isEditionEBook) {
		if (null != entityDataProvider) {
			// Uses the init overload that also takes connectivity and eBook state.
			entityDataProvider.init(context, mTitleBasePath,netConnectivityState ,
					isEditionEBook);
		}
	}

}

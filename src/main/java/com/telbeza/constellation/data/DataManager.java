/*
 * Loads a title's toc.json, filter.json and questions.json and answers queries about unlocked
 * questions, sections, filter groups and progress, with static helpers that look up purchase state
 * in the local database. getInstance stores the title in a static field and then builds the single
 * instance. The field initializers read the three JSON files from a folder built from the customer
 * id, purchase state and edition, and the constructor binds questions.json to metadata and builds
 * the filter groups. When filter.json supplies filterKeys, filter groups and filtered lists come
 * from questions.json by the field names it lists; otherwise they come from fixed metadata fields
 * gathered into per-category lists and maps. The cached files stay in place until destroyInstance
 * clears the singleton, even when later getInstance calls pass another title.
 */
package com.telbeza.constellation.data;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBCustomer;
import com.telbeza.constellation.data.local.entities.DBPurchase;
import com.telbeza.constellation.data.local.entities.DBQuestion;
import com.telbeza.constellation.data.models.TestzAppModels.QuestionMetaData;
import com.telbeza.constellation.repository.models.Item;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager
{
    /**
     * The one shared instance; null before the first getInstance call and again after
     * destroyInstance.
     */
    private static DataManager dataManager = null;
    /**
     * Static, so every getInstance call replaces it even when the instance already exists. Path
     * building, purchase checks and per-title database queries read it at call time, while the
     * cached JSON keeps whatever title was current when the instance was built.
     */
    private static Title currentTitle = null;

    /**
     * Fallback-mode filter values, one list per category, each holding distinct values in
     * first-seen order with the empty string removed; they become the value lists of filterData.
     */
    private ArrayList<String> contentAreaItems = new ArrayList<>();
    private ArrayList<String> questionTypeItems = new ArrayList<>();
    private ArrayList<String> clientNeedsItems = new ArrayList<>();
    private ArrayList<String> intergratedProcessItems = new ArrayList<>();
    private ArrayList<String> categoryofhealthAlterationItems = new ArrayList<>();
    private ArrayList<String> cognativeLevelItems = new ArrayList<>();
    private ArrayList<String> contentTypeItems = new ArrayList<>();


    /**
     * Fallback-mode indexes from question id to metadata, holding only questions whose matching
     * field is non-null; getQuestionListForSelectedFilter scans them again to match a chosen
     * value. contentAreaQuestions takes questions that have either a contentArea or a Unit field.
     */
    private HashMap<String, QuestionMetaData> contentAreaQuestions = new HashMap<>();
    private HashMap<String, QuestionMetaData> clientNeedsQuestions = new HashMap<>();
    private HashMap<String, QuestionMetaData> intergratedProcessQuestions = new HashMap<>();
    private HashMap<String, QuestionMetaData> cognativeLevelQuestions = new HashMap<>();
    private HashMap<String, QuestionMetaData> categoryofhealthAlterationQuestions = new HashMap<>();
    private HashMap<String, QuestionMetaData> contentTypeQuestions = new HashMap<>();
    private HashMap<String, QuestionMetaData> questionTypeQuestions = new HashMap<>();

    /**
     * questions.json bound by Jackson to question id and metadata; stays null when reading fails,
     * which leaves fallback mode with no data.
     */
    private HashMap<String, QuestionMetaData> questionMetaDataList = null;

    /**
     * Each flag turns true once any question has the matching field, and only then does the
     * fallback add that category to filterData, so a title whose questions never carry a field
     * shows no group for it.
     */
    private boolean isJsonKeyForContentAreaPresent = false;
    private boolean isJsonKeyForUnitPresent = false;
    private boolean isJsonKeyForClientNeedsPresent = false;
    private boolean isJsonKeyForIntergratedProcessPresent = false;
    private boolean isJsonKeyForCategoryofhealthAlterationPresent = false;
    private boolean isJsonKeyForCognativeLevelPresent = false;
    private boolean isJsonKeyForQuestionTypePresent = false;
    private boolean isJsonKeyForContentTypePresent = false;

    /**
     * Filter label to its values, built once by the constructor and handed out by getFilterData.
     */
    private HashMap<String, ArrayList<String>> filterData;
    /**
     * Question ids by answer status, assigned by setQuestionListByStatus; until it runs they are
     * the empty lists created here.
     */
    private ArrayList<Integer> correctQuestionList = new ArrayList<>();
    private ArrayList<Integer> correctMultipleAttemptQuestions = new ArrayList<>();
    private ArrayList<Integer> incorrectQuestionList = new ArrayList<>();
    private ArrayList<Integer> skippedQuestions = new ArrayList<>();
    private ArrayList<Integer> unattemptedQuestionList = new ArrayList<>();

    /**
     * -1 means not read yet; getGroupID replaces it with the file's value or with 0.
     */
    private int mGroupId = -1;

    /**
     * Field initializers run in declaration order before the constructor body, so each loader
     * still sees its field as null and reads its file. They all need currentTitle, which
     * getInstance sets before calling new.
     */
    private JSONObject contentJsonReader = getContentJsonReader();
    /**
     * Must be loaded before the constructor calls getDataForStatsFilters, which chooses its mode
     * by whether this is null.
     */
    private JSONObject filterJsonReader = getFilterJsonReader();
    /**
     * Must be loaded before getDataForStatsFilters runs, because
     * getUniqueJsonValuesFromQuestionsForKey returns nothing while it is null.
     */
    private JSONObject questionJsonReader = getQuestionJsonReader();


    /**
     * Runs after the three readers are loaded. questionMetaDataList is still null from its
     * initializer, so this call parses questions.json, and filterData is then built from
     * filterJsonReader or from that metadata.
     */
    private DataManager()
    {
        questionMetaDataList = getQuestionMetaDataList();
        filterData = getDataForStatsFilters();
    }

    /**
     * Stores the title first, so a first construction builds its paths for that title. Later calls
     * only swap currentTitle and return the existing instance with its cached files. synchronized
     * keeps two first calls from constructing two instances.
     */
    public static synchronized DataManager getInstance(Title title)
    {
        currentTitle = title;
        if (dataManager == null)
        {
            dataManager = new DataManager();
        }

        return dataManager;
    }

    /**
     * Splits the unlocked questions by answer status. Four lists come straight from the question
     * table for the current title, and the unattempted list holds whatever unlocked ids remain
     * after every id in those four lists is removed.
     */
    private void setQuestionListByStatus()
    {
        Context mContext = ConstellationApplication.getAppContext();

        // All four queries filter by the current title id, read at call time.
        incorrectQuestionList = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getIncorrectQuestions(currentTitle.getTitleId());
        correctQuestionList = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getCorrectQuestions(currentTitle.getTitleId());
        skippedQuestions = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getSkippedQuestions(currentTitle.getTitleId());
        correctMultipleAttemptQuestions = (ArrayList<Integer>) AppDatabase.getInstance(mContext).questionDao().getCorrectMultipleAttemptQuestions(currentTitle.getTitleId());
        // getInstance returns this same instance while the singleton exists, so this reads the
        // cached toc. The result is a new list on each call, so removing from it changes no cached
        // state.
        unattemptedQuestionList = (ArrayList<Integer>) DataManager.getInstance(currentTitle).getAllUnlockedQuestions();

        for (int element : incorrectQuestionList)
        {
            if (unattemptedQuestionList.contains(element))
            {
                // The Integer cast selects remove(Object); a plain int would call remove(int) and
                // delete by index instead. Only the first occurrence goes, so an id listed twice
                // among unlocked questions keeps one copy unless a status list also holds it
                // twice.
                unattemptedQuestionList.remove((Integer) element);
            }
        }
        for (int element : correctQuestionList)
        {
            if (unattemptedQuestionList.contains(element))
            {
                unattemptedQuestionList.remove((Integer) element);
            }
        }
        for (int element : correctMultipleAttemptQuestions)
        {
            if (unattemptedQuestionList.contains(element))
            {
                unattemptedQuestionList.remove((Integer) element);
            }
        }
        for (int element : skippedQuestions)
        {
            if (unattemptedQuestionList.contains(element))
            {
                unattemptedQuestionList.remove((Integer) element);
            }
        }
    }

    /**
     * Reads meta/toc.json once. If the file is missing or is not valid JSON, the trace is printed
     * and null is returned, and each method that reads "items" then hits its own catch and returns
     * an empty result.
     */
    private JSONObject getContentJsonReader()
    {
        Context mContext = ConstellationApplication.getAppContext();
        if (contentJsonReader == null)
        {
            // The customer id feeds the store path, so a customer change after construction does
            // not reach the cached file.
            String customerId = PrefUtils.getSkyscapeCustomerId();
            String titlePath = TitleSchemaHelper.getTitleStorePath(mContext.getApplicationContext(), customerId, isPurchasedUser(currentTitle));
            // Path shape: store path, then the edition folder from getEditionFolder, then
            // meta/toc.json. The store path depends on the customer id and on whether the title
            // counts as purchased.
            String titleFolder = titlePath + File.separator + getEditionFolder() + File.separator + "meta" + File.separator + "toc.json";
            try
            {
                JSONObject jsonObject = new JSONObject(FileUtils.readFile(mContext, titleFolder));
                contentJsonReader = jsonObject;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return contentJsonReader;
    }

    /**
     * Reads only the filterKeys object of meta/filter.json. Any failure, including a file without
     * that key, leaves the field null, which switches filtering to the metadata fallback.
     */
    private JSONObject getFilterJsonReader()
    {

        Context mContext = ConstellationApplication.getAppContext();
        if (filterJsonReader == null)
        {
            String customerId = PrefUtils.getSkyscapeCustomerId();
            String titleFolder = TitleSchemaHelper.getTitleStorePath(mContext.getApplicationContext(), customerId, isPurchasedUser(currentTitle)) +
                    File.separator + getEditionFolder() + File.separator + "meta" + File.separator + "filter.json";
            try
            {
                JSONObject fileData = new JSONObject(FileUtils.readFile(mContext, titleFolder));
                // From its use elsewhere, filterKeys holds a filterOrder array of question field
                // names and, under each such name, the label shown for that group.
                JSONObject jsonObject = fileData.getJSONObject("filterKeys");
                filterJsonReader = jsonObject;
            }
            catch (Exception e)
            {
                // Without filter keys the filters are built from the question metadata
            }
        }

        return filterJsonReader;
    }

    /**
     * Public loader for meta/questions.json as a raw JSONObject keyed by question id. The keyed
     * value lookups use it, while questionMetaDataList reads the same file again through Jackson.
     * Returns null if reading failed.
     */
    public JSONObject getQuestionJsonReader()
    {

        Context mContext = ConstellationApplication.getAppContext();
        if (questionJsonReader == null)
        {
            String customerId = PrefUtils.getSkyscapeCustomerId();
            String titleFolder = TitleSchemaHelper.getTitleStorePath(mContext.getApplicationContext(), customerId, isPurchasedUser(currentTitle)) +
                    File.separator + getEditionFolder() + File.separator + "meta" + File.separator + "questions.json";
            try
            {
                JSONObject jsonObject = new JSONObject(FileUtils.readFile(mContext, titleFolder));
                questionJsonReader = jsonObject;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return questionJsonReader;
    }

    /**
     * Binds questions.json to a map from question id to QuestionMetaData with Jackson, opening the
     * path as a File. On any failure the trace is printed and the field stays null.
     */
    private HashMap<String, QuestionMetaData> getQuestionMetaDataList()
    {
        Context mContext = ConstellationApplication.getAppContext();
        if (questionMetaDataList == null)
        {
            ObjectMapper objectMapper = new ObjectMapper();
            String customerId = PrefUtils.getSkyscapeCustomerId();
            String titleFolder = TitleSchemaHelper.getTitleStorePath(mContext.getApplicationContext(), customerId, isPurchasedUser(currentTitle)) +
                    File.separator + getEditionFolder() + File.separator + "meta" + File.separator + "questions.json";
            try
            {
                // The anonymous TypeReference subclass carries the full generic type, so Jackson
                // builds QuestionMetaData values rather than plain maps.
                HashMap<String, QuestionMetaData> questionDataList = objectMapper.readValue(new File(titleFolder), new TypeReference<HashMap<String, QuestionMetaData>>()
                {
                });
                questionMetaDataList = questionDataList;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return questionMetaDataList;
    }

    /**
     * Builds the map from filter label to values. With filterJsonReader, each field named in
     * filterOrder gets its distinct values from questions.json, sorted, under the label filterKeys
     * maps it to. Without it, eight metadata fields are scanned into the per-category lists, with
     * Unit merged into Content Area, and each category present in some question is added under a
     * fixed label. With neither source the map is empty.
     */
    public HashMap<String, ArrayList<String>> getDataForStatsFilters()
    {
        // This local map shadows the filterData field; the constructor assigns the returned map to
        // the field.
        HashMap<String, ArrayList<String>> filterData = new HashMap<>();

        if (filterJsonReader != null)
        {
            try
            {
                // A JSONException here or for any later key ends the loop, and the groups already
                // added stay in the map.
                JSONArray filekeysOrder = filterJsonReader.getJSONArray("filterOrder");
                for (int i = 0; i < filekeysOrder.length(); i++)
                {
                    // Example: filterOrder ["x"], filterKeys mapping x to "Topic", and questions
                    // whose x values are "b|a" and "a" yield "Topic" with [a, b].
                    String fileKey = (String) filekeysOrder.get(i);
                    List<String> items = getUniqueJsonValuesFromQuestionsForKey(fileKey);
                    Collections.sort(items);
                    filterData.put(filterJsonReader.getString(fileKey), (ArrayList<String>) items);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if (questionMetaDataList != null)
        {
            // Each question adds its split values to the category lists and itself to the category
            // maps. These are instance fields, so a second call adds to the same objects; the
            // contains check and the map keys keep duplicates out.
            for (String questionId : questionMetaDataList.keySet())
            {

                QuestionMetaData questionMetaData = questionMetaDataList.get(questionId);

                if (questionMetaData.contentArea != null)
                {
                    isJsonKeyForContentAreaPresent = true;
                    // Values are separated by pipes: "A|B" gives A and B. An empty field or a
                    // leading pipe gives an empty string, which the remove after the loop drops.
                    // The put repeats once per value with the same key, so its effect is a single
                    // put.
                    String[] contentArray = questionMetaData.contentArea.split("\\|");
                    for (String item : contentArray)
                    {
                        if (!contentAreaItems.contains(item))
                        {
                            contentAreaItems.add(item);
                        }
                        contentAreaQuestions.put(questionId, questionMetaData);
                    }
                    // Because contains kept the list distinct, this single remove deletes the only
                    // empty string.
                    contentAreaItems.remove("");
                }

                // Unit values go into the same list and map as contentArea, so both show under one
                // Content Area group.
                if (questionMetaData.Unit != null)
                {
                    isJsonKeyForUnitPresent = true;
                    String[] contentArray = questionMetaData.Unit.split("\\|");
                    for (String item : contentArray)
                    {
                        if (!contentAreaItems.contains(item))
                        {
                            contentAreaItems.add(item);
                        }
                        contentAreaQuestions.put(questionId, questionMetaData);
                    }
                    contentAreaItems.remove("");
                }

                if (questionMetaData.clientNeedCategory != null)
                {
                    isJsonKeyForClientNeedsPresent = true;
                    String[] contentArray = questionMetaData.clientNeedCategory.split("\\|");
                    for (String item : contentArray)
                    {
                        if (!clientNeedsItems.contains(item))
                        {
                            clientNeedsItems.add(item);
                        }
                        clientNeedsQuestions.put(questionId, questionMetaData);
                    }
                    clientNeedsItems.remove("");
                }

                if (questionMetaData.intergratedProcess != null)
                {
                    isJsonKeyForIntergratedProcessPresent = true;
                    String[] contentArray = questionMetaData.intergratedProcess.split("\\|");
                    for (String item : contentArray)
                    {
                        if (!intergratedProcessItems.contains(item))
                        {
                            intergratedProcessItems.add(item);
                        }
                        intergratedProcessQuestions.put(questionId, questionMetaData);
                    }
                    intergratedProcessItems.remove("");
                }

                if (questionMetaData.cognativeLevel != null)
                {
                    isJsonKeyForCognativeLevelPresent = true;
                    String[] contentArray = questionMetaData.cognativeLevel.split("\\|");
                    for (String item : contentArray)
                    {
                        if (!cognativeLevelItems.contains(item))
                        {
                            cognativeLevelItems.add(item);
                        }
                        cognativeLevelQuestions.put(questionId, questionMetaData);
                    }
                    cognativeLevelItems.remove("");
                }


                if (questionMetaData.categoryofhealthAlteration != null)
                {
                    isJsonKeyForCategoryofhealthAlterationPresent = true;
                    String[] contentArray = questionMetaData.categoryofhealthAlteration.split("\\|");
                    for (String item : contentArray)
                    {
                        if (!categoryofhealthAlterationItems.contains(item))
                        {
                            categoryofhealthAlterationItems.add(item);
                        }
                        categoryofhealthAlterationQuestions.put(questionId, questionMetaData);
                    }
                    categoryofhealthAlterationItems.remove("");
                }

                if (questionMetaData.Content != null)
                {
                    isJsonKeyForContentTypePresent = true;
                    String[] contentArray = questionMetaData.Content.split("\\|");
                    for (String item : contentArray)
                    {
                        if (!contentTypeItems.contains(item))
                        {
                            contentTypeItems.add(item);
                        }
                        contentTypeQuestions.put(questionId, questionMetaData);
                    }
                    contentTypeItems.remove("");
                }

                // Layout values fill the Question Type group.
                if (questionMetaData.Layout != null)
                {
                    isJsonKeyForQuestionTypePresent = true;
                    String[] contentArray = questionMetaData.Layout.split("\\|");
                    for (String item : contentArray)
                    {
                        if (!questionTypeItems.contains(item))
                        {
                            questionTypeItems.add(item);
                        }
                        questionTypeQuestions.put(questionId, questionMetaData);
                    }
                    questionTypeItems.remove("");
                }

            }
            // Fallback lists are added in first-seen order and left unsorted, unlike the sorted
            // lists of the filterKeys path.
            if (isJsonKeyForContentAreaPresent || isJsonKeyForUnitPresent)
            {
                // These labels must match the strings getQuestionListForSelectedFilter compares
                // against; a group whose label differs there returns no questions.
                filterData.put("Content Area", contentAreaItems);
            }

            if (isJsonKeyForClientNeedsPresent)
            {
                filterData.put("Client Needs", clientNeedsItems);
            }

            if (isJsonKeyForIntergratedProcessPresent)
            {
                filterData.put("Intergrated Process", intergratedProcessItems);
            }

            if (isJsonKeyForCognativeLevelPresent)
            {
                filterData.put("Cognative Level", cognativeLevelItems);
            }

            if (isJsonKeyForCategoryofhealthAlterationPresent)
            {
                filterData.put("Category Of Health Alteration", categoryofhealthAlterationItems);
            }

            if (isJsonKeyForContentTypePresent)
            {
                filterData.put("Content", contentTypeItems);
            }

            if (isJsonKeyForQuestionTypePresent)
            {
                filterData.put("Question Type", questionTypeItems);
            }
        }
        return filterData;
    }

    /**
     * Returns the unlocked question ids that carry one filter value, sorted ascending. "All"
     * returns every unlocked id. Any other label is matched against the filterKeys labels or, in
     * fallback, against the fixed labels, and the questions carrying the value are intersected
     * with the unlocked list. A label that matches nothing returns an empty list, and any
     * exception returns what was built so far.
     */
    public ArrayList<Integer> getQuestionListForSelectedFilter(String selectedFilter, String selectedFilterItem)
    {
        List<Integer> filterQuestionList = new ArrayList<>();
        try
        {
            List<Integer> questionList = getAllUnlockedQuestions();

            if (selectedFilter.equals("All"))
            {
                // Aliases the list from getAllUnlockedQuestions. The final sort reorders it in
                // place, which touches no shared state because that method builds a new list on
                // each call.
                filterQuestionList = questionList;
            }

            if (filterJsonReader != null)
            {
                try
                {
                    JSONArray filekeysOrder = filterJsonReader.getJSONArray("filterOrder");
                    for (int i = 0; i < filekeysOrder.length(); i++)
                    {
                        String fileKey = (String) filekeysOrder.get(i);
                        if (selectedFilter.equals(filterJsonReader.getString(fileKey)))
                        {
                            // These are the questions whose fileKey value contains the chosen
                            // item. Their order is ignored, because the loop below keeps the order
                            // of the unlocked list and drops locked ids.
                            List<Integer> questionsForSelectedFilter = getAllQuestionsForGivenKeyAndValue(fileKey, selectedFilterItem);
                            filterQuestionList = new ArrayList<>();
                            // Example: unlocked [9, 3, 7] and matches [3, 9, 12] give [9, 3] here
                            // and [3, 9] after the final sort; 12 is dropped because it is not
                            // unlocked. Each contains call scans the whole match list.
                            for (int j = 0; j < questionList.size(); j++)
                            {
                                int questionId = questionList.get(j);
                                if (questionsForSelectedFilter.contains(questionId))
                                {
                                    filterQuestionList.add(questionId);
                                }
                            }

                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // In fallback mode each branch rebuilds its match list from its category map and
                // intersects it with the unlocked list. The labels differ, so at most one branch
                // runs.
                if (selectedFilter.equals("Content Area"))
                {
                    List<Integer> questionsForSelectedFilter = new ArrayList<>();
                    filterQuestionList = new ArrayList<>();

                    for (String questionId : contentAreaQuestions.keySet())
                    {
                        QuestionMetaData contentAreaData = contentAreaQuestions.get(questionId);
                        // Content areas come from either the contentArea or the Unit field
                        for (String areaValues : new String[]{contentAreaData.contentArea, contentAreaData.Unit})
                        {
                            // A question can have only one of the two fields, so the other is null
                            // and is skipped.
                            if (areaValues == null)
                            {
                                continue;
                            }
                            for (String area : areaValues.split("\\|"))
                            {
                                if (area.equals(selectedFilterItem))
                                {
                                    questionsForSelectedFilter.add(Integer.valueOf(questionId));
                                }
                            }
                        }
                    }
                    for (int j = 0; j < questionList.size(); j++)
                    {
                        int questionId = questionList.get(j);
                        if (questionsForSelectedFilter.contains(questionId))
                        {
                            filterQuestionList.add(questionId);
                        }
                    }
                }
                if (selectedFilter.equals("Client Needs"))
                {
                    List<Integer> questionsForSelectedFilter = new ArrayList<>();
                    filterQuestionList = new ArrayList<>();

                    for (String questionId : clientNeedsQuestions.keySet())
                    {
                        QuestionMetaData clientNeedsData = clientNeedsQuestions.get(questionId);
                        // Every question in clientNeedsQuestions has a non-null
                        // clientNeedCategory, because getDataForStatsFilters put it there only in
                        // that case. The same holds for each branch below and its field.
                        String[] clientNeeds = clientNeedsData.clientNeedCategory.split("\\|");
                        for (String clientNeed : clientNeeds)
                        {
                            if (clientNeed.equals(selectedFilterItem))
                            {
                                questionsForSelectedFilter.add(Integer.valueOf(questionId));
                            }
                        }
                    }
                    for (int j = 0; j < questionList.size(); j++)
                    {
                        int questionId = questionList.get(j);
                        if (questionsForSelectedFilter.contains(questionId))
                        {
                            filterQuestionList.add(questionId);
                        }
                    }
                }
                if (selectedFilter.equals("Question Type"))
                {
                    List<Integer> questionsForSelectedFilter = new ArrayList<>();
                    filterQuestionList = new ArrayList<>();

                    for (String questionId : questionTypeQuestions.keySet())
                    {
                        QuestionMetaData questionTypeData = questionTypeQuestions.get(questionId);
                        String[] questionTypes = questionTypeData.Layout.split("\\|");
                        for (String type : questionTypes)
                        {
                            if (type.equals(selectedFilterItem))
                            {
                                questionsForSelectedFilter.add(Integer.valueOf(questionId));
                            }
                        }
                    }
                    for (int j = 0; j < questionList.size(); j++)
                    {
                        int questionId = questionList.get(j);
                        if (questionsForSelectedFilter.contains(questionId))
                        {
                            filterQuestionList.add(questionId);
                        }
                    }
                }

                if (selectedFilter.equals("Intergrated Process"))
                {
                    List<Integer> questionsForSelectedFilter = new ArrayList<>();
                    filterQuestionList = new ArrayList<>();

                    for (String questionId : intergratedProcessQuestions.keySet())
                    {
                        QuestionMetaData intergratedProcessTypeData = intergratedProcessQuestions.get(questionId);
                        String[] intergatedProcessValues = intergratedProcessTypeData.intergratedProcess.split("\\|");
                        for (String x : intergatedProcessValues)
                        {
                            if (x.equals(selectedFilterItem))
                            {
                                questionsForSelectedFilter.add(Integer.valueOf(questionId));
                            }
                        }
                    }
                    for (int j = 0; j < questionList.size(); j++)
                    {
                        int questionId = questionList.get(j);
                        if (questionsForSelectedFilter.contains(questionId))
                        {
                            filterQuestionList.add(questionId);
                        }
                    }
                }

                if (selectedFilter.equals("Category Of Health Alteration"))
                {
                    List<Integer> questionsForSelectedFilter = new ArrayList<>();
                    filterQuestionList = new ArrayList<>();

                    for (String questionId : categoryofhealthAlterationQuestions.keySet())
                    {
                        QuestionMetaData categoryHealthAlterations = categoryofhealthAlterationQuestions.get(questionId);
                        String[] categoryofhealthAlteration = categoryHealthAlterations.categoryofhealthAlteration.split("\\|");
                        for (String category : categoryofhealthAlteration)
                        {
                            if (category.equals(selectedFilterItem))
                            {
                                questionsForSelectedFilter.add(Integer.valueOf(questionId));
                            }
                        }
                    }
                    for (int j = 0; j < questionList.size(); j++)
                    {
                        int questionId = questionList.get(j);
                        if (questionsForSelectedFilter.contains(questionId))
                        {
                            filterQuestionList.add(questionId);
                        }
                    }
                }

                if (selectedFilter.equals("Cognative Level"))
                {
                    List<Integer> questionsForSelectedFilter = new ArrayList<>();
                    filterQuestionList = new ArrayList<>();

                    for (String questionId : cognativeLevelQuestions.keySet())
                    {
                        QuestionMetaData cognativeLevelTypeData = cognativeLevelQuestions.get(questionId);
                        String[] cognativeLevelValues = cognativeLevelTypeData.cognativeLevel.split("\\|");
                        for (String cognativeLevel : cognativeLevelValues)
                        {
                            if (cognativeLevel.equals(selectedFilterItem))
                            {
                                questionsForSelectedFilter.add(Integer.valueOf(questionId));
                            }
                        }
                    }
                    for (int j = 0; j < questionList.size(); j++)
                    {
                        int questionId = questionList.get(j);
                        if (questionsForSelectedFilter.contains(questionId))
                        {
                            filterQuestionList.add(questionId);
                        }
                    }
                }

                if (selectedFilter.equals("Content"))
                {
                    List<Integer> questionsForSelectedFilter = new ArrayList<>();
                    filterQuestionList = new ArrayList<>();

                    for (String questionId : contentTypeQuestions.keySet())
                    {
                        QuestionMetaData ContentTypeQuestions = contentTypeQuestions.get(questionId);
                        String[] ContentList = ContentTypeQuestions.Content.split("\\|");
                        for (String content : ContentList)
                        {
                            if (content.equals(selectedFilterItem))
                            {
                                questionsForSelectedFilter.add(Integer.valueOf(questionId));
                            }
                        }
                    }
                    for (int j = 0; j < questionList.size(); j++)
                    {
                        int questionId = questionList.get(j);
                        if (questionsForSelectedFilter.contains(questionId))
                        {
                            filterQuestionList.add(questionId);
                        }
                    }
                }

            }

            // Sorts ascending. An id unlocked in two sections stays in twice, side by side after
            // sorting.
            if (filterQuestionList.size() > 0)
            {
                Collections.sort(filterQuestionList);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Every path leaves an ArrayList here, either a new one or the one from
        // getAllUnlockedQuestions, so the cast holds.
        return (ArrayList<Integer>) filterQuestionList;
    }

    /**
     * Parses the stored customer id and maps "anonymous" to 0. Any other value that is not numeric
     * makes parseInt throw NumberFormatException to the caller.
     */
    public int getCustomerId()
    {
        String customerId = PrefUtils.getSkyscapeCustomerId();
        if (!customerId.equals("anonymous"))
        {
            return Integer.parseInt(customerId);
        }
        return 0;
    }

    /**
     * A title counts as available when any of these holds: titlePurchased is 1, contentType is 0,
     * the store price reads "free" in any letter case, or the local purchase record has status 1.
     * The database is queried even when an earlier condition already decides the result.
     */
    public static boolean isPurchasedUser(Title title)
    {
        Context mContext = ConstellationApplication.getAppContext();
        boolean isPurchased = false;
        boolean isFree = false;

        if (title.getTitlePurchased() == 1)
        {
            isPurchased = true;
        }

        if (title.getPlayStorePrice() != null)
        {
            isFree = title.getPlayStorePrice().toLowerCase().equals("free");
        }

        DBPurchase dbPurchase = AppDatabase.getInstance(mContext).purchaseDao().getPurchase(title.getTitleId());

        return isPurchased || title.getContentType() == 0 || isFree || (dbPurchase != null && dbPurchase.getPurchaseStatus() == 1);
    }

    /**
     * The stored purchase's edition wins when it is present; otherwise the title's current edition
     * is used.
     */
    public static String getPurchasedEdition(Title title)
    {
        DBPurchase purchase = AppDatabase.getInstance(ConstellationApplication.getAppContext()).purchaseDao().getPurchase(title.getTitleId());
        if (purchase != null && purchase.getPurchaseEdition() != null)
        {
            return purchase.getPurchaseEdition();
        }
        else
        {
            return title.getCurrentEdition();
        }
    }

    /**
     * True once a purchase record for the title has type 0 or 3 and status 1 or 2. The loop
     * returns on the first such record and otherwise scans every purchase row.
     */
    public static boolean isInAppPurchasedForTitle(Title title)
    {
        List<DBPurchase> purchaseHistories = AppDatabase.getInstance(ConstellationApplication.getAppContext()).purchaseDao().getAll();
        boolean isPurchased = false;
        for (DBPurchase x : purchaseHistories)
        {
            if (x.getTitleId() == title.getTitleId())
            {
                if (x.getPurchaseType() == 0 || x.getPurchaseType() == 3)
                {
                    if (x.getPurchaseStatus() == 1 || x.getPurchaseStatus() == 2)
                    {
                        isPurchased = true;
                        return isPurchased;
                    }
                }
            }
        }
        return isPurchased;
    }

    /**
     * Matches type 2 or 1 and ignores status, unlike isInAppPurchasedForTitle.
     */
    public static boolean isSNOrVoucherRedeemedForTitle(Title title)
    {
        List<DBPurchase> purchaseHistories = AppDatabase.getInstance(ConstellationApplication.getAppContext()).purchaseDao().getAll();
        boolean isSerialOrVoucherRedeemed = false;
        for (DBPurchase x : purchaseHistories)
        {
            if (x.getTitleId() == title.getTitleId())
            {
                if (x.getPurchaseType() == 2 || x.getPurchaseType() == 1)
                {
                    isSerialOrVoucherRedeemed = true;
                    return isSerialOrVoucherRedeemed;
                }
            }
        }
        return isSerialOrVoucherRedeemed;
    }

    /**
     * Same scan of all purchase rows, matching type 1 only.
     */
    public static boolean isSNFoundForTitle(Title title)
    {
        List<DBPurchase> purchaseHistories = AppDatabase.getInstance(ConstellationApplication.getAppContext()).purchaseDao().getAll();
        boolean isSerialFound = false;
        for (DBPurchase x : purchaseHistories)
        {
            if (x.getTitleId() == title.getTitleId())
            {
                if (x.getPurchaseType() == 1)
                {
                    isSerialFound = true;
                    return isSerialFound;
                }
            }
        }
        return isSerialFound;
    }

    /**
     * Same scan of all purchase rows, matching type 2 only.
     */
    public static boolean isVoucherRedeemedForTitle(Title title)
    {
        List<DBPurchase> purchaseHistories = AppDatabase.getInstance(ConstellationApplication.getAppContext()).purchaseDao().getAll();
        boolean isVoucherRedeemed = false;
        for (DBPurchase x : purchaseHistories)
        {
            if (x.getTitleId() == title.getTitleId())
            {
                if (x.getPurchaseType() == 2)
                {
                    isVoucherRedeemed = true;
                    return isVoucherRedeemed;
                }
            }
        }
        return isVoucherRedeemed;
    }

    /**
     * Uses the same record choice as isVoucherRedeemedForTitle and builds the message from the
     * first type-2 record's voucher code. Returns an empty string when there is no such record.
     */
    public static String getVoucherRedeemedMessage(Title title)
    {
        String voucherRedeemedMessage = "";
        List<DBPurchase> purchaseHistories = AppDatabase.getInstance(ConstellationApplication.getAppContext()).purchaseDao().getAll();
        for (DBPurchase x : purchaseHistories)
        {
            if (x.getTitleId() == title.getTitleId())
            {
                if (x.getPurchaseType() == 2)
                {
                    voucherRedeemedMessage = "Voucher " + x.getVoucherCode() + " redeemed";
                    return voucherRedeemedMessage;
                }
            }
        }
        return voucherRedeemedMessage;
    }

    /**
     * Picks the first type-1 record for the title, but builds the message from the title name
     * rather than from that record. Returns an empty string when there is none.
     */
    public static String getSNFoundMessage(Title title)
    {
        String serialNoFoundMessage = "";
        List<DBPurchase> purchaseHistories = AppDatabase.getInstance(ConstellationApplication.getAppContext()).purchaseDao().getAll();
        for (DBPurchase x : purchaseHistories)
        {
            if (x.getTitleId() == title.getTitleId())
            {
                if (x.getPurchaseType() == 1)
                {
                    serialNoFoundMessage = "Registered serial number found against the " + title.getTitleName();
                    return serialNoFoundMessage;
                }
            }
        }
        return serialNoFoundMessage;
    }

    /**
     * Reads group_id from userData.json in the manifest store path once. Any failure caches 0, so
     * the file is not tried again. A stored value of -1 would still look unread, and the file
     * would then be read on every call.
     */
    public Integer getGroupID()
    {
        Context mContext = ConstellationApplication.getAppContext();
        if (mGroupId == -1)
        {
            String path = TitleSchemaHelper.getTitleManifestStorePath(mContext) + File.separator + "userData.json";
            try
            {
                JSONObject jsonObject = new JSONObject(FileUtils.readFile(mContext, path));
                mGroupId = jsonObject.getInt("group_id");
            }
            catch (Exception e)
            {
                mGroupId = 0;
            }
        }

        return mGroupId;
    }

    /**
     * Collects question ids from toc.json items at two levels, top-level items and their direct
     * children; deeper levels are not visited. Only an item whose Locked value is the string
     * "false" contributes, so an item without Locked is skipped here, while getSectionQuestions
     * and getUnlockedSectionItems treat a missing Locked as unlocked. Any exception ends the walk
     * and returns the ids gathered so far.
     */
    public List<Integer> getAllUnlockedQuestions()
    {
        List<Integer> questionsList = new ArrayList<>();
        try
        {
            // contentJsonReader is null when toc.json failed to load; the exception that follows
            // is caught below and the list comes back empty.
            JSONArray items = contentJsonReader.getJSONArray("items");
            for (int k = 0; k < items.length(); k++)
            {
                JSONObject eachItem = items.getJSONObject(k);
                Item item = new Item();

                if (eachItem.has("questions"))
                {
                    if (eachItem.has("Locked"))
                    {
                        if (eachItem.getString("Locked").equals("false"))
                        {
                            item.questions = getListOfQuestions(eachItem.getJSONArray("questions"));
                            questionsList.addAll(item.questions);
                        }
                    }
                }
                if (eachItem.has("items"))
                {
                    JSONArray childItems = eachItem.getJSONArray("items");
                    for (int l = 0; l < childItems.length(); l++)
                    {
                        JSONObject eachChildItem = childItems.getJSONObject(l);
                        Item childItem = new Item();
                        if (eachChildItem.has("Locked"))
                        {
                            childItem.Locked = eachChildItem.getString("Locked");
                        }
                        if (eachChildItem.has("questions"))
                        {
                            if (eachChildItem.has("Locked"))
                            {
                                if (eachChildItem.getString("Locked").equals("false"))
                                {
                                    childItem.questions = getListOfQuestions(eachChildItem.getJSONArray("questions"));
                                    questionsList.addAll(childItem.questions);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return questionsList;
    }

    /**
     * Turns a JSON array of ids into Integers. An entry that getInt cannot convert is skipped with
     * a printed trace, and the rest of the list is still read. A null array gives an empty list.
     */
    private List<Integer> getListOfQuestions(JSONArray questions_array)
    {
        List<Integer> questionIDs = new ArrayList<>();
        if (questions_array != null)
        {
            int length = questions_array.length();
            for (int j = 0; j < length; j++)
            {
                try
                {
                    questionIDs.add(questions_array.getInt(j));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return questionIDs;
    }

    /**
     * Returns two percentage strings for the given ids. Index 0 is the share attempted, counting
     * the correct, correct-multiple-attempt and wrong statuses; index 1 counts only
     * ATTEMPTED_CORRECT_ANSWER. Ids with no database row count toward the total but toward neither
     * numerator.
     */
    public String[] getProgressPercentages(ArrayList<Integer> section_ques)
    {
        String[] progress_percentages = new String[2];

        Context mContext = ConstellationApplication.getAppContext();

        try
        {
            int i = 0;
            long attempts = 0;
            long correctAnswer = 0;

            long progress_value = 0;
            long total_questions = section_ques.size();
            for (int qu_id : section_ques)
            {
                // One database query per id, scoped to the current title.
                DBQuestion dbQuestion = AppDatabase.getInstance(mContext).questionDao().getQuestion(qu_id, currentTitle.getTitleId());
                if (dbQuestion != null)
                {
                    if (dbQuestion.getQuestionStatus() == Constants.ATTEMPTED_CORRECT_ANSWER || dbQuestion.getQuestionStatus() == Constants.ATTEMPTED_CORRECT_ANSWER_MULTIPLE_ATTEMPT || dbQuestion.getQuestionStatus() == Constants.ATTEMPTED_WRONG_ANSWER)
                    {
                        attempts++;
                    }
                    if (dbQuestion.getQuestionStatus() == Constants.ATTEMPTED_CORRECT_ANSWER)
                    {
                        correctAnswer++;
                    }
                }
            }

            progress_value = attempts;
            // An empty list gives 0/0, which is NaN and is reset to 0 below, so both strings then
            // read "0".
            float progress_percent = ((float) progress_value / (float) total_questions) * 100;
            if (Float.isNaN(progress_percent))
            {
                progress_percent = 0;
            }
            // Whole values print without decimals, and others print with one decimal in the
            // default locale. 2 of 4 gives "50", 1 of 3 gives 33.33… and "33.3", 3 of 8 gives
            // "37.5", and a locale with a decimal comma prints "37,5".
            if (progress_percent == Math.floor(progress_percent))
            {
                progress_percentages[i] = String.valueOf((int) progress_percent);
            }
            else
            {
                progress_percentages[i] = String.format(Locale.getDefault(), "%.1f", progress_percent);
            }

            long progress_score_value = correctAnswer;
            float progress_score_percent = ((float) progress_score_value / (float) total_questions) * 100;
            if (Float.isNaN(progress_score_percent))
            {
                progress_score_percent = 0;
            }
            if (progress_score_percent == Math.floor(progress_score_percent))
            {
                progress_percentages[i + 1] = String.valueOf((int) progress_score_percent);
            }
            else
            {
                progress_percentages[i + 1] = String.format(Locale.getDefault(), "%.1f", progress_score_percent);
            }
        }
        catch (Exception e)
        {
            // A null list or a failed query lands here, and entries not yet filled stay null.
            e.printStackTrace();
        }
        return progress_percentages;
    }

    /**
     * Always the title's current edition, even for purchased titles, whereas getEditionFolder
     * prefers the purchased edition.
     */
    public String getEdition()
    {
        return currentTitle.getCurrentEdition();
    }

    /**
     * Folder name is the product key, a dot, and the edition. A purchased title uses
     * getPurchasedEdition; any other title gets ".sample" appended, so product key K with edition
     * 5 unpurchased gives "K.5.sample". Each call runs isPurchasedUser and so a database lookup.
     */
    public String getEditionFolder()
    {
        String edition = currentTitle.getCurrentEdition();
        if (isPurchasedUser(currentTitle))
        {
            edition = getPurchasedEdition(currentTitle);
        }
        else
        {
            edition = edition + ".sample";
        }
        return (currentTitle.getProductKey() + "." + edition);
    }

    /**
     * Collects the question ids of every item, top-level or direct child, whose Name equals the
     * section; several items with that name add their ids in order. Here an item is unlocked when
     * Locked is "false" or absent. Each item is parsed in its own try, so one malformed item or
     * child, such as a child without Name, is skipped and the scan goes on.
     */
    public ArrayList<Integer> getSectionQuestions(String selected_section)
    {
        ArrayList<Integer> section_questions = new ArrayList<>();

        try
        {
            JSONArray items = contentJsonReader.getJSONArray("items");
            for (int k = 0; k < items.length(); k++)
            {
                try
                {
                    JSONObject eachItem = items.getJSONObject(k);
                    new Item();
                    if (eachItem.has("Name"))
                    {
                        if (eachItem.getString("Name").equals(selected_section))
                        {
                            if (eachItem.has("questions"))
                            {
                                // && binds tighter than ||, so this reads as: Locked present and
                                // equal to "false", or no Locked key at all.
                                if (eachItem.has("Locked") && eachItem.getString("Locked").equals("false") || !eachItem.has("Locked"))
                                {
                                    JSONArray questions_array = eachItem.getJSONArray("questions");
                                    section_questions.addAll(getListOfQuestions(questions_array));
                                }
                            }

                        }
                    }
                    if (eachItem.has("items"))
                    {
                        JSONArray childItems = eachItem.getJSONArray("items");
                        for (int l = 0; l < childItems.length(); l++)
                        {
                            try
                            {
                                JSONObject eachChildItem = childItems.getJSONObject(l);
                                Item childItem = new Item();
                                if (eachChildItem.getString("Name").equals(selected_section))
                                {
                                    if (eachChildItem.has("questions"))
                                    {
                                        if (eachChildItem.has("Locked") && eachChildItem.getString("Locked").equals("false") || !eachChildItem.has("Locked"))
                                        {
                                            childItem.questions = getListOfQuestions(eachChildItem.getJSONArray("questions"));
                                            section_questions.addAll(childItem.questions);
                                        }
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return section_questions;
    }

    /**
     * Lists the names of unlocked sections. Top-level items need a questions key, children need
     * only a Name, and either counts as unlocked when Locked is "false" or absent. One try covers
     * the whole walk, so a top-level item with questions but no Name stops it, and the names found
     * so far are returned.
     */
    public ArrayList<String> getUnlockedSectionItems()
    {
        ArrayList<String> unlockedSections = new ArrayList<>();

        try
        {
            JSONArray items = contentJsonReader.getJSONArray("items");
            for (int k = 0; k < items.length(); k++)
            {
                JSONObject eachItem = items.getJSONObject(k);
                new Item();
                if (eachItem.has("questions"))
                {
                    if (eachItem.has("Locked") && eachItem.getString("Locked").equals("false") || !eachItem.has("Locked"))
                    {
                        String sectionName = eachItem.getString("Name");
                        unlockedSections.add(sectionName);
                    }
                }
                if (eachItem.has("items"))
                {
                    JSONArray childItems = eachItem.getJSONArray("items");
                    for (int l = 0; l < childItems.length(); l++)
                    {
                        JSONObject eachChildItem = childItems.getJSONObject(l);
                        Item childItem = new Item();
                        if (eachChildItem.has("Locked"))
                        {
                            childItem.Locked = eachChildItem.getString("Locked");
                        }
                        if (eachChildItem.has("Name"))
                        {
                            if (eachChildItem.has("Locked") && eachChildItem.getString("Locked").equals("false") || !eachChildItem.has("Locked"))
                            {
                                String sectionName = eachChildItem.getString("Name");
                                unlockedSections.add(sectionName);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return unlockedSections;
    }

    /**
     * Gathers the distinct pipe-separated values of one field across all questions in
     * questions.json, in first-seen order. A question without the field throws JSONException,
     * which is printed and skipped. Unlike the fallback, an empty-string value is kept. Returns an
     * empty list when questions.json did not load.
     */
    private List<String> getUniqueJsonValuesFromQuestionsForKey(String jsonKey)
    {
        List<String> uniqueContentAreaValues = new ArrayList<>();
        if (questionJsonReader == null)
        {
            return uniqueContentAreaValues;
        }
        Iterator<String> keys = questionJsonReader.keys();
        while (keys.hasNext())
        {
            String currentKey = keys.next();
            try
            {
                JSONObject currentQuestion = (JSONObject) questionJsonReader.get(currentKey);
                String keyValuesString = currentQuestion.getString(jsonKey);
                String[] keyValues = keyValuesString.split("\\|");
                for (String value : keyValues)
                {
                    if (!uniqueContentAreaValues.contains(value))
                    {
                        uniqueContentAreaValues.add(value);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return uniqueContentAreaValues;
    }


    /**
     * Returns the ids of questions whose field value, split on pipes, contains the value exactly;
     * a question that lists the value twice is added twice. The question's key string becomes its
     * id through Integer.valueOf.
     */
    private List<Integer> getAllQuestionsForGivenKeyAndValue(String key, String value)
    {
        List<Integer> questionIds = new ArrayList<>();
        Iterator<String> keys = questionJsonReader.keys();
        while (keys.hasNext())
        {
            String currentkey = keys.next();
            try
            {
                JSONObject currentQuestion = (JSONObject) questionJsonReader.get(currentkey);
                String keyValuesString = currentQuestion.getString(key);
                String[] keyValues = keyValuesString.split("\\|");
                for (String valuesInString : keyValues)
                {
                    if (valuesInString.equals(value))
                    {
                        int questionId = Integer.valueOf(currentkey);
                        questionIds.add(questionId);
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
        return questionIds;
    }


    /**
     * Inserts or updates a customer row. isCustomerExist yields the matching row id or 0; 0
     * inserts a new row, and any other id is set on the new entity so that the update overwrites
     * that row.
     */
    public static void addOrUpdateCustomerInfo(String customerName, String customerEmail)
    {
        Context mContext = ConstellationApplication.getAppContext();

        DBCustomer customer = new DBCustomer(customerName, customerEmail);
        int customerId = AppDatabase.getInstance(mContext).customerDao().isCustomerExist(customerName, customerEmail);
        if (customerId == 0)
        {
            AppDatabase.getInstance(mContext).customerDao().insert(customer);
        }
        else
        {
            customer.setId(customerId);
            AppDatabase.getInstance(mContext).customerDao().update(customer);
        }
    }


    /**
     * The next getInstance builds a new instance and reloads every file for the title it is given;
     * currentTitle is left as is until then.
     */
    public static void destroyInstance()
    {
        dataManager = null;
    }

    /**
     * Returns the live list rather than a copy, so a caller's edits show in later calls until
     * setQuestionListByStatus replaces it.
     */
    public ArrayList<Integer> getCorrectMultipleAttemptQuestions()
    {
        return correctMultipleAttemptQuestions;
    }

    public ArrayList<Integer> getCorrectQuestionList()
    {
        return correctQuestionList;
    }

    /**
     * In fallback mode it holds the same list objects as the category fields, so a later call to
     * getDataForStatsFilters also changes the lists inside this map.
     */
    public HashMap<String, ArrayList<String>> getFilterData()
    {
        return filterData;
    }

    public ArrayList<Integer> getIncorrectQuestionList()
    {
        return incorrectQuestionList;
    }

    public ArrayList<Integer> getSkippedQuestions()
    {
        return skippedQuestions;
    }

    /**
     * Empty until setQuestionListByStatus runs; after that, the unlocked ids not found in any of
     * the four status lists.
     */
    public ArrayList<Integer> getUnattemptedQuestionList()
    {
        return unattemptedQuestionList;
    }
}

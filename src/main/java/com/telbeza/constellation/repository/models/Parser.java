package com.telbeza.constellation.repository.models;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbeza.constellation.repository.parsertasks.ParseResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Streams a JSON input on a background thread. Each object under an "items" key becomes an Item,
 * optionally filtered by search text. setInputStream and setSearchText must both be called before
 * execute. A read or parse error gives a result whose items are null.
 */
public class Parser extends AsyncTask<Void, Void, ParseResult> implements Parcelable {
    private String mSearchText;
    private InputStream mJsonInputStream;

    public static final Creator<Parser> CREATOR = new Creator<Parser>() {
        @Override
        public Parser createFromParcel(Parcel in) {
            return new Parser(in);
        }

        @Override
        public Parser[] newArray(int size) {
            return new Parser[size];
        }
    };

    public Parser(Parcel in) {

    }

    public Parser() {

    }

    @Override
    protected ParseResult doInBackground(Void... params) {
        long startTimeNano = System.nanoTime();

        List<Item> parsedItems = parseItemsListFromJSONfile(startTimeNano, mJsonInputStream);

        long endTimeNano = System.nanoTime();
        // 2,500,000,000 ns gives 2,500,000 µs, which divided by 1000 gives 2500 ms.
        long durationMillis = TimeUnit.NANOSECONDS.toMicros(endTimeNano - startTimeNano) / 1000;

        return new ParseResult(durationMillis, parsedItems);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(ParseResult parseResult) {
        // Runs on the main thread after doInBackground, but not if the task was cancelled.
        onComplete(this, parseResult);
    }

    public void onComplete(Parser parser, ParseResult parseResult) {
        // Nothing yet
        // Can be overriden.
    }

    /**
     * Called from doInBackground, so it runs on the background thread. It receives the live list,
     * which keeps growing after the call returns.
     */
    public void onPartialComplete(Parser parser, ParseResult parseResult) {
        // Nothing yet
        // Can be overriden.
    }

    private List<Item> parseItemsListFromJSONfile(long startTimeNano, InputStream jsonInputStream) {
        List<Item> parsedItems = new ArrayList<>();

        try {
            JsonFactory jsonFactory = new JsonFactory();
            JsonParser parser = jsonFactory.createParser(jsonInputStream);

            ObjectMapper objectMapper = new ObjectMapper();

            boolean itemsToken = false;

            while (parser.nextToken() != null) {
                // Stops reading early. Items parsed so far are still returned.
                if (isCancelled()) {
                    break;
                }

                // Once an "items" name is seen, the flag stays set for the rest of the stream. The
                // array's own start token also carries the name "items", so it only sets the flag.
                // Objects inside the array have no name and fall through to the next branch.
                if ("items".equals(parser.getCurrentName())) {
                    itemsToken = true;
                } else {
                    if (itemsToken && parser.getCurrentToken() == JsonToken.START_OBJECT) {

                        // Consumes the whole object, nested children included, so the loop never
                        // visits those children itself.
                        Item readValue = objectMapper.readValue(parser, Item.class);

                        // If setSearchText was never called, this throws inside the try and the
                        // result's items are null. With search text, the whole list is re-sorted
                        // after every item read.
                        if (mSearchText.equals("")) {
                            parsedItems.add(readValue);
                        } else {
                            filterItems(parsedItems, readValue);
                            sortItems(parsedItems);
                        }


                        // Fires whenever the size is a multiple of 1000, including 0. With a
                        // filter, it can fire again for each non-matching item while the size
                        // stays put.
                        if (parsedItems.size()%1000 == 0) {
                            long endTimeNano = System.nanoTime();
                            long durationMillis = TimeUnit.NANOSECONDS.toMicros(endTimeNano - startTimeNano) / 1000;

                            ParseResult partialResult = new ParseResult(durationMillis, parsedItems);
                            onPartialComplete(this, partialResult);
                        }
                    }
                }
            }

            // Runs only on normal exit. The finally block always closes the input stream.
            parser.close();

        } catch (Exception e) {
            e.printStackTrace();
            parsedItems = null;
        } finally {
            try {
                mJsonInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return parsedItems;
    }

    /**
     * mSearchText is already lowercased. Only direct children are checked. A non-matching parent
     * has its children replaced by the matches, while a matching parent keeps all of them.
     */
    private void filterItems(List<Item> list, Item readValue) {
        // If the name contains the search term, then add it.
        if (readValue.Name.toLowerCase().contains(mSearchText)) {
            list.add(readValue);
        } else {
            // If not, then check all of its children for matches.
            List<Item> matches = new ArrayList<>();

            if (readValue.items != null) {
                for (Item item :
                        readValue.items) {
                    if (item.Name.toLowerCase().contains(mSearchText)) {
                        matches.add(item);
                    }
                }
            }

            if (matches.size() > 0) {
                // Replace the child array with the matches.
                readValue.items = matches;
                list.add(readValue);
            }

        }
    }

    /**
     * Stable partition: names starting with the search text come first. Order within each group is
     * preserved.
     */
    private void sortItems(List<Item> list) {
        // Separate the items that begin with our searchText.
        List<Item> startItems = new ArrayList<>();
        List<Item> otherItems = new ArrayList<>();

        for (Item item:
                list) {
            String itemName = item.Name.toLowerCase();

            if (itemName.startsWith(mSearchText)) {
                startItems.add(item);
            } else {
                otherItems.add(item);
            }
        }

        // Clear the list.
        list.clear();
        list.addAll(startItems);

        // re-add those that do not begin with it.
        list.addAll(otherItems);
    }

    public void setInputStream(InputStream jsonInputStream) {
        mJsonInputStream = jsonInputStream;
    }

    /**
     * Lowercased once here, so the matching methods only need to lowercase item names. A null
     * argument throws.
     */
    public void setSearchText(String searchText) {
        this.mSearchText = searchText.toLowerCase();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}

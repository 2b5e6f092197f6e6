/*
 * Searches the OpenSubtitles XML-RPC service in the background and hands results to a
 * SubtitleListCallback on the UI thread. doInBackground logs in, saves the returned token in
 * AppPreferences, then calls SearchSubtitles with the query, an optional season and episode, and a
 * language code from preferences. onPostExecute turns each result map into a Subtitles object,
 * keeping only year matches when searchType is 0. The setters must be called before execute,
 * because the background step reads their fields.
 */
package com.obsanex.plus.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obsanex.plus.callback.SubtitleListCallback;
import com.obsanex.plus.model.Subtitles;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class OpenSubtitlesSearchTask extends AsyncTask<Void, Void, Object[]> {

    /**
     * A weak reference, so the task does not keep the Context alive; once it is cleared both
     * phases do nothing.
     */
    private WeakReference<Context> context;
    private String year = "", query = "";
    private int season, episode;
    private SubtitleListCallback callback;
    /**
     * 1 adds season and episode to the search; 0 turns on the year filter in onPostExecute; any
     * other value does neither.
     */
    private int searchType;
    /**
     * 1 selects the first set of preference keys for language code and country name, any other
     * value the second set; the value is also stored as each result's index.
     */
    private int language;
    private boolean exactMatch = false;

    public OpenSubtitlesSearchTask(String year, String query, int searchType,
                                   SubtitleListCallback callback,
                                   WeakReference<Context> context) {
        this.year = year;
        this.callback = callback;
        this.query = query;
        this.searchType = searchType;
        this.context = context;
    }

    public void setExactMatch(boolean exactMatch) {
        this.exactMatch = exactMatch;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    @Override
    protected Object[] doInBackground(Void... params) {
        Context c = this.context.get();
        if (c != null) {
            AppPreferences prefs = AppPreferences.getInstance(c);
            try {
                XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
                config.setServerURL(new URL("https://api.opensubtitles.org/xml-rpc"));
                XmlRpcClient rpcClient = new XmlRpcClient();
                rpcClient.setConfig(config);
                String ua = prefs.getString("op_user_agent");
                // Logs in with empty username and password, "en" as language and the stored user
                // agent, falling back to a fixed string when none is stored.
                Object[] loginParams = new Object[]{"", "", "en", TextUtils.isEmpty(ua) ? "SolEol 0.0.8" : ua};
                // A non-Map reply raises ClassCastException, caught below, and the task yields
                // null.
                Map result = (Map) rpcClient.execute("LogIn", loginParams);
                String token = (String) result.get("token");
                // A missing or empty token skips the search, and the method returns null.
                if (!TextUtils.isEmpty(token)) {
                    prefs.putString(AppConfig.defaultSubtitleTokenKey, token);
                    HashMap<String, Object> subSearchParams = new HashMap<>();
                    subSearchParams.put("query", query);
                    if (searchType == 1) {
                        subSearchParams.put("season", season);
                        subSearchParams.put("episode", episode);
                    }
                    // Both preference keys default to "eng" when unset.
                    subSearchParams.put("sublanguageid",
                            language == 1 ? prefs.getString(AppConfig.countryCodeAlpha3Key, "eng") :
                                    prefs.getString(AppConfig.countryCodeAlpha3TwoKey, "eng"));
                    HashMap<String, Object> limitParam = new HashMap<>();
                    limitParam.put("limit", 12);
                    // Arguments are the token, an array holding one criteria map, and an options
                    // map that caps the reply at 12 results.
                    Object[] subtitleArguments = new Object[]{token, new Object[]{subSearchParams}, limitParam};
                    Map mapResult = (Map) rpcClient.execute("SearchSubtitles", subtitleArguments);
                    // A reply without a data entry yields null, which onPostExecute treats like no
                    // results.
                    return (Object[]) mapResult.get("data");
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (XmlRpcException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        // Reached when the Context is gone, the token is empty, or one of the caught exceptions
        // occurred.
        return null;
    }

    @Override
    protected void onPostExecute(Object[] arrayList) {
        super.onPostExecute(arrayList);
        Context c = this.context.get();
        if (c != null) {
            AppPreferences prefs = AppPreferences.getInstance(c);
            if (arrayList != null && arrayList.length > 0) {
                ArrayList<Subtitles> subtitles = new ArrayList<>();
                for (int i = 0; i < arrayList.length; i++) {
                    Map element = (Map) arrayList[i];
                    String subtitleName = (String) element.get("SubFileName");
                    String url = (String) element.get("ZipDownloadLink");
                    String yearR = (String) element.get("MovieYear");
                    String encoding = (String) element.get("SubEncoding");
                    if (searchType == 0) {
                        // Example: year "2010" keeps a result whose MovieYear is "2010" and drops
                        // one with "2011"; if either year is empty, every result is dropped.
                        if (!TextUtils.isEmpty(yearR) && !TextUtils.isEmpty(year) && yearR.equals(year)) {
                            Subtitles subtitle = buildSubtitles(subtitleName, url, encoding, prefs);
                            subtitles.add(subtitle);
                        }
                    } else {
                        Subtitles subtitle = buildSubtitles(subtitleName, url, encoding, prefs);
                        subtitles.add(subtitle);
                    }
                }
                // The callback is skipped when nothing survives, so an empty or failed search is
                // never reported.
                if (subtitles.size() > 0) {
                    callback.onSubtitlesLoaded(subtitles);
                }
            }
        }
    }

    /**
     * Country name comes from the preference key matching language, defaulting to "English"; the
     * index is the raw language value.
     */
    private Subtitles buildSubtitles(String subtitleName, String url, String encoding, AppPreferences prefs) {
        String country = language == 1 ? prefs.getString(AppConfig.countryNameKey, "English") :
                prefs.getString(AppConfig.countryNameTwoKey, "English");
        Subtitles subtitles = new Subtitles();
        subtitles.setUrl(url);
        subtitles.setName(subtitleName);
        subtitles.setIndex(language);
        subtitles.setEncoding(encoding);
        subtitles.setSource(AppConfig.openSubtitlesName);
        subtitles.setCountryName(country);
        return subtitles;
    }
}

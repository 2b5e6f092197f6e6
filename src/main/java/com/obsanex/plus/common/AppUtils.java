/*
 * Static helpers for an Android media app, with no instance state. They cover view slide
 * animations, unit and size conversions, network and device checks, intents that hand videos to
 * other packages or open the app store, a cookie list kept in preferences, ranking and labelling
 * of video links by their source text, and writing or reading text files. The cookie helpers share
 * one preference value, a Base64-encoded JSON array. storeCookie writes that value and
 * getCookieForDomain reads it, so a lookup finds nothing until a matching cookie has been stored.
 */
package com.obsanex.plus.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obsanex.plus.R;
import com.obsanex.plus.model.Cookie;
import com.obsanex.plus.model.Lang;
import com.obsanex.plus.model.Link;

import org.mozilla.universalchardet.UniversalDetector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * From API 24 the configuration holds a LocaleList, whose first entry is the user's top
     * choice; older releases only have the single locale field.
     */
    public static Locale getCurrentLocale(Context context){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale;
    }

    /**
     * The view starts one full height above its place and moves down to it over 250 ms. The height
     * is read when the call is made, so a view that has not been laid out yet (height 0) does not
     * move.
     */
    public static void slideInFromTop(View view) {
        TranslateAnimation animation =  new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animation.setDuration(250);
        // Keeps the view at the animation's end position once it finishes instead of snapping
        // back.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
    /**
     * Unlike the two methods below it, this one and slideInFromTop leave visibility as it is, so
     * the caller decides whether the view is shown.
     */
    public static void slideOutToBottom(View view) {
        TranslateAnimation animation =  new TranslateAnimation(0, 0, 0, view.getHeight());
        animation.setDuration(250);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }
    public static void slideOutToTop(View view) {
        // Made visible first so a view that was hidden can be seen while it moves.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation =  new TranslateAnimation(0, 0, 0,-view.getHeight());
        animation.setDuration(250);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public static void slideInFromBottom(View view) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation =  new TranslateAnimation(0, 0, view.getHeight(),0);
        animation.setDuration(250);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Android's baseline density is 160 dpi. At 480 dpi the factor is 3, so 10 dp gives 30 px. The
     * result is not rounded.
     */
    public static float dpToPx(float valueInDp, Context context) {
        return valueInDp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Bytes are divided by 1024 three times. For example, 1610612736 bytes is 1.5 GB and formats
     * as "1.50 GB". Zero or negative sizes give an empty string. DecimalFormat takes the default
     * locale's symbols, so the decimal separator may be a comma.
     */
    public static String formatSizeGb(double size) {
        double kbs = size / 1024;
        double mbs = kbs / 1024;
        double gbs = mbs / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String file_size = "";
        if(gbs > 0) {
            file_size = decimalFormat.format(gbs).concat(" GB");
        }
        return file_size;
    }

    /**
     * Only Wi-Fi or mobile active networks count, and their connection state is not checked. Other
     * types such as Ethernet return false.
     */
    public static boolean isMobileOrWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
                return true;
            }
        }
        return false;
    }

    public static boolean isGooglePlayServicesAvailable(Context context){
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any status other than SUCCESS counts as unavailable, including states where Play
        // services are present but need an update.
        int status = apiAvailability.isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex then
     * strips the marks. Đ and đ do not decompose, so they are mapped by hand. For example, "Đức"
     * becomes "Duc".
     */
    public static String removeDiacritics(String input){
        String nrml = Normalizer.normalize(input, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(nrml).replaceAll("").replaceAll("Đ", "D").replaceAll("đ", "d");
    }

    public static void copyToClipboard(String text, Context context){
        // Before Honeycomb only the text clipboard exists. Later releases take a ClipData, here
        // given the label "clipboard".
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else{
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("clipboard", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        if(context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected. A null context gives false
        // instead of failing.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * The resource value gives the default. The stored TV-mode preference can only force true,
     * never false.
     */
    public static boolean isTvDevice(Context context){
        AppPreferences app_preferences = AppPreferences.getInstance(context);
        boolean isTV = context.getResources().getBoolean(R.bool.isTV);
        if(app_preferences.getBoolean(AppConfig.KEY_TV_MODE)){
            isTV = true;
        }
        return isTV;
    }

    // Detects the charset of the content at the given URL; falls back to "UTF-8" on read errors.
    public static String detectCharset(URL url) {
        String charset = "UTF-8";
        try {
            InputStream is = url.openStream();
            long totalRead = 0;
            byte[] buffer = new byte[0x1000];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reads the whole body into memory before detection, in 4096-byte chunks, until the
            // stream reports end of input.
            while (true) {
                int bytesRead = is.read(buffer);
                if (-1 == bytesRead || totalRead > Integer.MAX_VALUE) {
                    break;
                }
                baos.write(buffer, 0, bytesRead);
                totalRead += bytesRead;
            }

            byte[] data = baos.toByteArray();
            // No listener is passed, so the result is read once after dataEnd. The detector
            // returns null when it reaches no conclusion, so callers can get null instead of
            // "UTF-8".
            UniversalDetector detector = new UniversalDetector(null);
            detector.handleData(data, 0, data.length);
            detector.dataEnd();
            return detector.getDetectedCharset();
        } catch (IOException e) {
        }
        return charset;
    }

    public static Cookie getCookieForDomain(AppPreferences app_preference, String domain){
        String response = app_preference.getString(AppConfig.KEY_COOKIES, "");
        byte[] decodedString = Base64.decode(response, Base64.DEFAULT);
        String decoded_response = new String(decodedString);
        JsonArray links_array = new Gson().fromJson(decoded_response, JsonArray.class);
        // Guards against Gson returning null for input with no JSON content, as with nothing
        // stored yet.
        if(links_array != null && links_array.size() > 0){
            for(JsonElement jsonElement : links_array){
                // Entries without both a domain and a cookie key are skipped. The user agent is
                // then read without such a check.
                if(jsonElement != null && jsonElement.getAsJsonObject().has("domain") && jsonElement.getAsJsonObject().has("cookie")){
                    String _domain = jsonElement.getAsJsonObject().get("domain").getAsString();
                    String _cookie = jsonElement.getAsJsonObject().get("cookie").getAsString();
                    String _user_agent = jsonElement.getAsJsonObject().get("useragent").getAsString();
                    if(_domain.contains(domain)){
                        Cookie cookie_object = new Cookie();
                        cookie_object.setCookie(_cookie);
                        cookie_object.setDomain(_domain);
                        cookie_object.setUserAgent(_user_agent);
                        return cookie_object;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Targets one package explicitly. If that package has no matching activity, the call does
     * nothing.
     */
    public static void openVideoInPackage(Context context, String pkg, String title, String url, String mime_type) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mime_type);
            intent.setPackage(pkg);
            intent.putExtra(Intent.EXTRA_TITLE, title);
            // NEW_TASK is required when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (ActivityNotFoundException ignored){}
    }

    /**
     * The MIME type is always video/mp4. Nothing catches ActivityNotFoundException here, so it
     * reaches the caller.
     */
    public static void openVideoWithTitle(Activity activity, String pkg, String url, String title){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/mp4");
        intent.setPackage(pkg);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Despite its name, this method uses the MIME type the caller gives. It also sends a fixed
     * string as EXTRA_TEXT to the target player.
     */
    public static void openMp4InPackage(Context context, String pkg, String mime_type, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mime_type);
            intent.setPackage(pkg);
            intent.putExtra(Intent.EXTRA_TEXT, "super_bee");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (ActivityNotFoundException ignored){}
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is absent, and the catch turns that
            // into false.
            pm.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // The setting that sends trailers to a browser even where a YouTube app is installed.
    public static boolean prefersExternalBrowser(Context context) {
        return AppPreferences.getInstance(context).getBoolean(AppConfig.externalBrowserKey);
    }

    public static void uninstallPackage(Context context, String pkg){
        // ACTION_DELETE with a package: URI opens the system's uninstall confirmation; nothing is
        // removed without the user.
        Uri uri = Uri.parse("package:" + pkg);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openInMarket(Context context, String pkg) {
        Uri uri = Uri.parse("market://details?id=" + pkg);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the back stack. NEW_DOCUMENT with MULTIPLE_TASK
        // opens it as its own task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    // Drops stored entries whose domain contains the given one, then appends the new cookie.
    public static void storeCookie(AppPreferences app_preference, JsonObject cookie_object, String domain){
        JsonArray cookie_array;
        String response = app_preference.getString(AppConfig.KEY_COOKIES, "");
        if(!TextUtils.isEmpty(response)){
            byte[] decodedString = Base64.decode(response, Base64.DEFAULT);
            String decoded_response = new String(decodedString);
            JsonArray cookie_array_all = new Gson().fromJson(decoded_response, JsonArray.class);
            if(cookie_array_all != null){
                if(cookie_array_all.size() > 0) {
                    for (int cookie_size = 0; cookie_size < cookie_array_all.size(); cookie_size++) {
                        if (cookie_array_all.get(cookie_size).getAsJsonObject().get("domain").getAsString().contains(domain)) {
                            cookie_array_all.remove(cookie_size);
                            cookie_size--;
                        }
                    }
                }
                // The new cookie always goes last, and getCookieForDomain finds no older matching
                // entries before it.
                cookie_array_all.add(cookie_object);
            }
            cookie_array = cookie_array_all;
        }else{
            cookie_array = new JsonArray();
            cookie_array.add(cookie_object);
        }
        // Base64.DEFAULT adds line breaks. Base64.decode with the same flag reads them back in
        // getCookieForDomain.
        String cookie_str = Base64.encodeToString(cookie_array.toString().getBytes(), Base64.DEFAULT);
        app_preference.putString(AppConfig.KEY_COOKIES, cookie_str);
    }

    /**
     * Takes the text before the first dash, so "2019-05-01" gives "2019". Null, empty or dash-free
     * input gives "".
     */
    public static String getYear(String _str){
        if(!TextUtils.isEmpty(_str) && _str.contains("-")){
            return _str.split("-")[0];
        }
        return "";
    }

    /**
     * If the current year is Y, the array has Y+1-1950 slots. Slot 0 is "All", and the rest run
     * from Y down to 1951.
     */
    public static String[] getYearList(){
        Calendar calendar = Calendar.getInstance();
        int next_year = calendar.get(Calendar.YEAR) + 1;
        String[] years = new String[next_year - 1950];
        years[0]="All";
        for (int i = 1; i < years.length; i++) {
            years[i] = String.valueOf(next_year - i);
        }
        return years;
    }

    public static int getDisplayWidth(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        // From API 17, getRealSize gives the full physical width, including areas such as system
        // bars. Older releases fall back to the deprecated getWidth.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            width = display.getWidth();
        }
        else {
            Point point = new Point();
            display.getRealSize(point);
            width = point.x;
        }
        return width;
    }

    public static void sortLinksBySize(ArrayList<Link> linksArrayList){
        // Sorts largest first. Collections.sort is stable, so links of equal size keep their
        // relative order.
        Collections.sort(linksArrayList, new Comparator<Link>() {
            @Override
            public int compare(Link link1, Link link2) {
                double size1 = link1.getRealSize();
                double size2 = link2.getRealSize();
                return (size1 < size2) ? 1 : ((size1 > size2) ? -1 : 0);
            }
        });
    }

    public static int getAppVersionCode(Context context, String pkg){
        // Stays -1 when the package is not installed.
        int version = -1;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font scale. Adding 0.5 before truncating rounds to the
        // nearest pixel, so 15 sp at 1.5 gives 22.5 and then 23.
        float px = sp * context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px + 0.5f);
    }

    /**
     * Builds Lang objects from three string arrays that are matched by index. The alpha-2 array
     * sets the count, so the other two must be at least as long.
     */
    public static ArrayList<Lang> getLanguages(Context context){
        ArrayList<Lang> langs = new ArrayList<>();

        String[] language_code = context.getResources().getStringArray(R.array.language_code_alpha2);
        String[] language_names = context.getResources().getStringArray(R.array.language);
        String[] language_code3 = context.getResources().getStringArray(R.array.language_code_alpha3);

        for(int i=0; i< language_code.length; i++){
            Lang lang = new Lang();
            lang.setName(language_names[i]);
            lang.setCode2(language_code[i]);
            lang.setCode3(language_code3[i]);
            langs.add(lang);
        }

        return langs;
    }

    /**
     * Plain substring matching. "264" is tested first, so a source containing both numbers gets
     * [x264]. No match gives "".
     */
    public static String getVideoCodecTag(String source){
        String video_codec = "";
        if(!TextUtils.isEmpty(source)) {
            if (source.contains("264")) {
                video_codec = "[x264]";
            } else if (source.contains("265")) {
                video_codec = "[x265]";
            }
        }
        return video_codec;
    }

    /**
     * Checked from highest resolution down. Null, empty or unmatched sources get "HQ".
     */
    public static String getQualityLabel(String source){
        String quality = "HQ";
        if(!TextUtils.isEmpty(source)) {
            if (source.contains("2160"))
                quality = "4K";
            else if (source.contains("1080")) {
                quality = "1080p";
            } else if (source.contains("720")) {
                quality = "720p";
            } else if (source.contains("480")) {
                quality = "480p";
            } else if (source.contains("360")) {
                quality = "360p";
            }
        }
        return quality;
    }

    /**
     * Case-sensitive. Plain DTS excludes DTS-HD so that the later branch can tag it separately,
     * and "DDP7" is labelled [DDP7.1].
     */
    public static String getAudioFormatTag(String source){
        String audio_format = "";
        if(!TextUtils.isEmpty(source)) {
            if (source.contains("DD5.1")) {
                audio_format = "[DD5.1]";
            } else if (source.contains("AC3")) {
                audio_format = "[AC3]";
            } else if (source.contains("DTS") && !source.contains("DTS-HD")) {
                audio_format = "[DTS]";
            } else if (source.contains("DTS-HD")) {
                audio_format = "[DTS-HD]";
            } else if(source.contains("DDP7")){
                audio_format = "[DDP7.1]";
            }
        }
        return audio_format;
    }

    public static int getScreenWidth() {
        // Uses system resources, so no Context is needed. It gives the system's display metrics,
        // not those of a particular window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Ranks link sources by ordinal, from ZERO (first) to SIX (last).
     */
    public enum SortOrder {

        ZERO,FIRST,SECOND,THIRD,FOURTH,FIFTH,SIX;

        /**
         * The input is lower-cased before matching, so "GoogleDrive" gives FIRST. Unknown sources
         * rank SIX, and null or empty ones rank FOURTH.
         */
        private static SortOrder parseSource(String _str){
            if (!TextUtils.isEmpty(_str)){
                switch (_str.toLowerCase()){
                    case "deb": return ZERO;
                    case "all": return ZERO;
                    case "googledrive": return FIRST;
                    case "direct": return FIRST;
                    case "googlevideo": return SECOND;
                    case "cdn": return THIRD;
                    case "rapidvideo": return FOURTH;
                    case "putload": return FIFTH;
                    case "streamango": return SIX;
                    case "SD": return SIX;
                    default: return SIX;
                }
            }
            return FOURTH;
        }

        /**
         * Gives the rank as its ordinal. For example, "cdn" gives THIRD, which is 3.
         */
        public static int getSortOrder(String source){
            SortOrder sortOrder = SortOrder.parseSource(source);
            return sortOrder.ordinal();
        }

        public static void sortLinks(ArrayList<Link> linksArrayList){
            // Ascending by rank, so lower ordinals come first. The sort is stable, so links of
            // equal rank keep their order.
            Collections.sort(linksArrayList, new Comparator<Link>() {
                @Override
                public int compare(Link link1, Link link2) {
                    int order1 = SortOrder.getSortOrder(link1.getSortData());
                    int order2 = SortOrder.getSortOrder(link2.getSortData());
                    return (order1 > order2) ? 1 : ((order1 < order2) ? -1 : 0);
                }
            });
        }
    }

    public static String[] getNumberList(){
        // Holds the strings "15" to "50", 36 values in all.
        String[] numbers = new String[36];
        for (int i = 0; i < 36; i++) {
            numbers[i] = 15+i + "";
        }
        return numbers;
    }

    /**
     * Under 1024 MB the megabytes are truncated to a whole number, so 5500000 bytes (about 5.25
     * MB) gives "5 MB". Anything under 1 MB but above zero gives "0 MB". Zero or negative input
     * gives "".
     */
    public static String formatSize(double size) {
        double kbs = size / 1024;
        double mbs = kbs / 1024;
        String file_size = "";
        if(mbs > 0) {
            if(mbs < 1024){
                file_size = (int) mbs + " MB";
            }else{
                // From 1073741824 bytes upward, the two-decimal gigabyte form is used instead.
                file_size = formatSizeGb(size);
            }
        }
        return file_size;
    }

    /**
     * Writes to a fixed absolute directory on primary shared storage. An existing file is deleted
     * first, so each call replaces it. If the directory cannot be made, FileWriter throws and the
     * error is only printed.
     */
    public static void writeBackupFile(String fileName, String data){
        File file;
        try {
            // Create the target directory if it is missing
            File extStore = new File("/storage/emulated/0/PlayBoxTV/Backup");
            if (!extStore.exists()) {
                extStore.mkdirs();
            }
            file = new File(extStore, fileName);
            if (file.exists()) {
                file.delete();
            }
            FileWriter writer = new FileWriter(file);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as writeBackupFile, but with its own log directory.
     */
    public static void writeLogFile(String fileName, String data){
        File file;
        try {
            // Create the target directory if it is missing
            File extStore = new File("/storage/emulated/0/PlayBoxTV/Log");
            if (!extStore.exists()) {
                extStore.mkdirs();
            }
            file = new File(extStore, fileName);
            if (file.exists()) {
                file.delete();
            }
            FileWriter writer = new FileWriter(file);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as writeBackupFile, in a third directory.
     */
    public static void writeOnePlayerLog(String fileName, String data){
        File file;
        try {
            // Create the target directory if it is missing
            File extStore = new File("/storage/emulated/0/PlayBoxTV/OnePlayer");
            if (!extStore.exists()) {
                extStore.mkdirs();
            }
            file = new File(extStore, fileName);
            if (file.exists()) {
                file.delete();
            }
            FileWriter writer = new FileWriter(file);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String formatDuration(int millis){
        // Only durations above zero and under 24 hours are formatted. Anything else, including 0,
        // gives "00:00".
        if(millis > 0 && millis < 24*60*60*1000) {
            int seconds = (int) (millis / 1000) % 60 ;
            int minutes = (int) ((millis / (1000 * 60)) % 60);
            int hours = (int) ((millis / (1000 * 60 * 60)));
            StringBuilder mFormatBuilder = new StringBuilder();
            Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
            // Hours are shown only when present and are not padded. For example, 3723000 ms gives
            // "1:02:03", while 75000 ms gives "01:15".
            if (hours > 0) {
                return mFormatter.format("%d:%02d" +
                                ":%02d", hours,
                        minutes, seconds).toString();
            } else {
                return mFormatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
        return "00:00";
    }

    /**
     * Reads the file through readStream, so the text has the same line-ending rules.
     */
    public static String readFileToString(String path) throws Exception {
        File fl = new File(path);
        FileInputStream fin = new FileInputStream(fl);
        String ret = readStream(fin);
        fin.close();
        return ret;
    }

    /**
     * The default ID is used when there are no preferences or the stored value is empty.
     */
    public static String getUnityGameId(AppPreferences app_preference){
        String unity_game_id = AppConfig.DEFAULT_UNITY_GAME_ID;
        if(app_preference != null){
            unity_game_id = app_preference.getString(AppConfig.KEY_UNITY_GAME_ID);
            if(TextUtils.isEmpty(unity_game_id)){
                unity_game_id = AppConfig.DEFAULT_UNITY_GAME_ID;
            }
        }
        return unity_game_id;
    }

    public static String readStream(InputStream is) throws Exception {
        // Decodes with the platform default charset. Closing the reader at the end also closes the
        // stream it was given.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder out = new StringBuilder();
        String line;
        // readLine strips "\r\n" or "\n", and a "\n" is added back after every line. Output always
        // ends in a newline unless the input is empty, which gives "".
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append("\n");
        }
        reader.close();
        return out.toString();
    }
}

/*
 * Shows a list of scheduled show or movie releases for one date, fetched as a JSON array, and then
 * fills in artwork and an overview for each entry with one further request per entry. setupData
 * reads the arguments, binds the adapter over calendarItems and picks the date: today through
 * loadCalendar, or one of three upcoming days through loadDay. Both loaders keep at most fifty
 * entries and turn each into a CalendarData with season, episode and a formatted air time. They
 * then call loadDetails with each entry's list index, and that call later updates the entry in
 * place. All subscriptions go into one CompositeDisposable, which unbindViews disposes.
 */
package com.obsanex.plus.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obsanex.plus.R;
import com.obsanex.plus.adapter.CalendarAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.api.RetryWithDelay;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.model.CalendarData;
import com.obsanex.plus.model.Movies;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CalendarFragment extends BaseFragment{
	private ListView listView;
	private CalendarAdapter adapter;
	/**
	 * Backing list shared with the adapter. Entries are added and cleared in place and the list is
	 * never replaced, so notifyDataSetChanged sees every change; loadDetails addresses entries by
	 * their index in it.
	 */
	private ArrayList<CalendarData> calendarItems;
	/**
	 * Collects every request made here. Once unbindViews has disposed it, RxJava disposes any
	 * subscription added later straight away.
	 */
	private CompositeDisposable disposables;
	/**
	 * In loadCalendar, 1 selects shows and any other value selects movies; loadDetails fetches
	 * only for 1 or 0.
	 */
	private int type;
	private boolean isUpcoming = false;
	private Calendar tomorrow,dayAfterTomorrow,threeDaysLater;
	/**
	 * Taken from the "pos" argument: 0 picks tomorrow, 1 the day after, and any other value three
	 * days ahead. It is used only when isUpcoming is true.
	 */
	private int position;

	public static CalendarFragment newInstance() {
		CalendarFragment calendarFragment = new CalendarFragment();
		return calendarFragment;
	}

	@Override
	public void setupData() {
		// Without arguments, type and position stay 0 and isUpcoming stays false, so today's
		// movies are loaded.
		if (getArguments() != null) {
            type = getArguments().getInt(AppConfig.movieTypeKey);
			isUpcoming = getArguments().getBoolean("isUp");
			position = getArguments().getInt("pos");
		}
		// one, two and three days ahead of now
		long tomorrowMillis = System.currentTimeMillis() + 86400001;
		long dayAfterTomorrowMillis = System.currentTimeMillis() + 172800002;
		long threeDaysLaterMillis = System.currentTimeMillis() + 259200003;
		tomorrow = Calendar.getInstance();
		tomorrow.setTimeInMillis(tomorrowMillis);
		dayAfterTomorrow = Calendar.getInstance();
		dayAfterTomorrow.setTimeInMillis(dayAfterTomorrowMillis);
		threeDaysLater = Calendar.getInstance();
		threeDaysLater.setTimeInMillis(threeDaysLaterMillis);
		disposables = new CompositeDisposable();
		calendarItems = new ArrayList<CalendarData>();
		// The adapter holds the same list object that the loaders fill, so the click index i below
		// maps directly onto calendarItems.
		adapter = new CalendarAdapter(calendarItems, getHostContext(), delegate, 1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				openDetail(calendarItems.get(i).getMovies());
			}
		});
		// Only one of the two loaders runs per setup, and each adds its request to disposables.
		if(!isUpcoming){
			loadCalendar();
		}else{
			if(position == 0){
				loadDay(tomorrow);
			}else if(position == 1){
				loadDay(dayAfterTomorrow);
			}else{
				loadDay(threeDaysLater);
			}
		}
	}

	public void loadCalendar() {
		// Today's date in the device's default time zone; Calendar.MONTH is zero-based, hence the
		// + 1. No zero padding is added, so month 3 and day 7 end the date string as "-3-7".
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		String chosenType;
		if(type == 1){
			chosenType = "shows";
		}else{
			chosenType = "movies";
		}
		// Results arrive on the main thread, so the list and adapter are touched only there. The
		// error consumer below does nothing and leaves the list as it was.
		Disposable disposable = ApiRequests
				.fetchTraktPage(year + "-" + month + "-" + day, chosenType)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<JsonElement>() {
					@Override
					public void accept(@NonNull JsonElement jsonObject)
							throws Exception {
						if(jsonObject != null){
							// getAsJsonArray throws if the response is not an array, and RxJava
							// then routes that exception to the error consumer.
							JsonArray calendarList = jsonObject.getAsJsonArray();
                            if(calendarList != null && calendarList.size() > 0){
                                // at most 50 entries are used
                                int calendarSize = 0;
                                if (calendarList.size() > 50) {
                                    calendarSize = 50;
                                } else {
                                    calendarSize = calendarList.size();
                                }
								String theType;
								// Key of the nested object that holds the title and ids: "show"
								// when type is 1, otherwise "movie".
								if(type == 1){
									theType = "show";
								}else{
									theType = "movie";
								}
                                for (int i = 0; i < calendarSize; i++) {
                                    JsonElement element = calendarList.get(i);
                                    try {
									// A missing "episode", "season", "first_aired" or title field
									// throws and only that entry is left out.
									int season = element.getAsJsonObject().get("episode").getAsJsonObject().get("season").getAsInt();
									int episode = element.getAsJsonObject().get("episode").getAsJsonObject().get("number").getAsInt();
                                    String releaseDate = element.getAsJsonObject().get("first_aired").getAsString();
                                    String releaseTime = "";
                                    // An empty date string leaves releaseTime empty and the entry
                                    // is kept. A JSON null first_air_date makes getAsString throw
                                    // instead, so that entry is skipped.
                                    if (!TextUtils.isEmpty(releaseDate)) {
                                        // The literal 'Z' is matched and the text read as UTC; the
                                        // hours below are local. A first_aired value
                                        // without milliseconds makes parse throw.
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date date = df.parse(releaseDate);
                                        String hours = "";
                                        String minutes = "";
                                        // Hour 12 still yields AM, and only hours 13 to 23 give
                                        // PM. The hour stays on the 24-hour clock, so 15:05
                                        // becomes "15 : 05 PM" and 9:05 becomes "09 : 05 AM".
                                        String period = date.getHours() > 12 ? "PM" : "AM";
                                        // Values below 10 get a leading zero, so hours and minutes
                                        // are always two digits.
                                        if (date.getHours() > 9) {
                                            hours += date.getHours();
                                        } else {
                                            hours += "0" + date.getHours();
                                        }
                                        if (date.getMinutes() > 9) {
                                            minutes += "" + date.getMinutes();
                                        } else {
                                            minutes += "0" + date.getMinutes();
                                        }
                                        releaseTime = hours + " : " + minutes + " " + period;
                                    }
                                    String releaseTitle = element.getAsJsonObject().get(theType).getAsJsonObject().get("title").getAsString();
                                    Movies item = null;
                                    // An entry is kept only when the tmdb id is a JSON primitive.
                                    // A JSON null leaves item null and the entry is dropped, while
                                    // a missing tmdb key throws and is caught below.
                                    if (element.getAsJsonObject().get(theType).getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").isJsonPrimitive()) {
                                        int externalId = element.getAsJsonObject().get(theType).getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                        item = new Movies();
										item.setId(externalId);
										item.setTitle(releaseTitle);
										item.setType(type);
									}
									if(item != null){
										CalendarData calendarMovie = new CalendarData();
										calendarMovie.setMovies(item);
										calendarMovie.setTime(releaseTime);
										calendarMovie.setEpisode(episode);
										calendarMovie.setSeason(season);
										calendarItems.add(calendarMovie);
									}
                                    } catch (Exception e) {
                                        // An entry that cannot be read is skipped; the others are still shown.
                                    }
								}
                            }
							// This runs even when the array was empty or no entry parsed, so the
							// list redraws with whatever calendarItems holds. Entries are appended
							// and not cleared first.
							adapter.notifyDataSetChanged();
							if(calendarItems != null && calendarItems.size() > 0){
								// Starts one detail request per entry, keyed by its list index, so
								// fifty entries start fifty separate requests.
								for(int i=0; i< calendarItems.size(); i++){
									loadDetails(type, calendarItems.get(i).getMovies().getId(), i);
								}
							}
						}

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {

					}
				});
		disposables.add(disposable);
	}

	/**
	 * Unlike loadCalendar, this always requests "shows", reads the "show" object and marks each
	 * item with type 1. It clears the list before fetching, so a repeated call replaces the
	 * earlier entries, and the list shows empty until the response arrives.
	 */
	public void loadDay(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);

		calendarItems.clear();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}

		Disposable disposable = ApiRequests
				.fetchTraktPage(year + "-" + month + "-" + day, "shows")
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<JsonElement>() {
					@Override
					public void accept(@NonNull JsonElement jsonObject)
							throws Exception {
						if(jsonObject != null){
							JsonArray calendarList = jsonObject.getAsJsonArray();
                            if(calendarList != null && calendarList.size() > 0){
                                int calendarSize = 0;
                                if (calendarList.size() > 50) {
                                    calendarSize = 50;
                                } else {
                                    calendarSize = calendarList.size();
                                }
                                // Parsed entries are gathered in a separate list and added in one
                                // step, so the adapter is notified once, after all of them are
                                // parsed.
                                ArrayList<CalendarData> movieList = new ArrayList<CalendarData>();
                                for (int i = 0; i < calendarSize; i++) {
                                    JsonElement element = calendarList.get(i);
                                    try {
                                    int season = element.getAsJsonObject().get("episode").getAsJsonObject().get("season").getAsInt();
                                    int episode = element.getAsJsonObject().get("episode").getAsJsonObject().get("number").getAsInt();
                                    String releaseDate = element.getAsJsonObject().get("first_aired").getAsString();
                                    String releaseTime = "";
                                    if (!TextUtils.isEmpty(releaseDate)) {
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                                        Date date = df.parse(releaseDate);
                                        String hours = "";
                                        String minutes = "";
                                        String period = date.getHours() > 12 ? "PM" : "AM";
                                        if (date.getHours() > 9) {
                                            hours += date.getHours();
                                        } else {
                                            hours += "0" + date.getHours();
                                        }
                                        if (date.getMinutes() > 9) {
                                            minutes += "" + date.getMinutes();
                                        } else {
                                            minutes += "0" + date.getMinutes();
                                        }
                                        releaseTime = hours + " : " + minutes + " " + period;
                                    }
                                    String releaseTitle = element.getAsJsonObject().get("show").getAsJsonObject().get("title").getAsString();
                                    Movies item = null;
                                    // Here a JSON null tmdb value drops the entry. A missing key
                                    // makes get return null, so isJsonNull throws and the catch
                                    // skips the entry.
                                    if (!element.getAsJsonObject().get("show").getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").isJsonNull()) {
                                        int externalId = element.getAsJsonObject().get("show").getAsJsonObject().get("ids").getAsJsonObject().get("tmdb").getAsInt();
                                        item = new Movies();
										item.setId(externalId);
										item.setTitle(releaseTitle);
										item.setType(1);
									}
									if(item != null){
										CalendarData calendarMovie = new CalendarData();
										calendarMovie.setMovies(item);
										calendarMovie.setTime(releaseTime);
										calendarMovie.setEpisode(episode);
										calendarMovie.setSeason(season);
										movieList.add(calendarMovie);
									}
                                    } catch (Exception e) {
                                        // An entry that cannot be read is skipped; the others are still shown.
                                    }
								}
                                calendarItems.addAll(movieList);
                                adapter.notifyDataSetChanged();
                            }
							// Detail requests pass the field type, not the 1 set on each item, so
							// the detail branch follows the fragment's argument. When the array
							// was empty the list is still empty from the clear above, and the loop
							// does nothing.
							for(int i=0; i< calendarItems.size(); i++){
								loadDetails(type, calendarItems.get(i).getMovies().getId(), i);
							}
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {

					}
				});
		disposables.add(disposable);
	}
	
	/**
	 * Fetches artwork, overview and release date for one entry, writes them into calendarItems at
	 * position, then redraws. Type 1 asks for "tv" and reads first_air_date, and type 0 asks for
	 * "movie" and reads release_date. Any other type starts no request and adds nothing to
	 * disposables. Errors pass through retryWhen with RetryWithDelay before they reach the empty
	 * error consumer.
	 */
	private void loadDetails(int type, long id, final int position){
        Disposable disposable = null;
        if(type == 1){
            disposable = ApiRequests.fetchSeasons(getHostContext(), "tv", id)
                    .retryWhen(new RetryWithDelay(50,
                            10000))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                            // All four values are read before any setter runs. A JSON null or a
                            // missing key throws here, the exception goes to the error consumer,
                            // and the entry keeps none of the new values.
                            String cover = jsonElement.getAsJsonObject().get("backdrop_path").getAsString();
                            String thumb = jsonElement.getAsJsonObject().get("poster_path").getAsString();
                            String overview = jsonElement.getAsJsonObject().get("overview").getAsString();
                            String first_air_date = jsonElement.getAsJsonObject().get("first_air_date").getAsString();
                            calendarItems.get(position).getMovies().setCover(cover);
                            calendarItems.get(position).getMovies().setThumb(thumb);
                            calendarItems.get(position).getMovies().setOverview(overview);
                            calendarItems.get(position).getMovies().setYear(first_air_date);
                            adapter.notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    });
        } else if(type == 0){
            disposable = ApiRequests.fetchSeasons(getHostContext(), "movie", id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .retryWhen(new RetryWithDelay(50,
                            10000))
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(@NonNull JsonElement jsonElement) throws Exception {
                            String cover = jsonElement.getAsJsonObject().get("backdrop_path").getAsString();
                            String thumb = jsonElement.getAsJsonObject().get("poster_path").getAsString();
                            String overview = jsonElement.getAsJsonObject().get("overview").getAsString();
                            String first_air_date = jsonElement.getAsJsonObject().get("release_date").getAsString();
                            calendarItems.get(position).getMovies().setCover(cover);
                            calendarItems.get(position).getMovies().setThumb(thumb);
                            calendarItems.get(position).getMovies().setOverview(overview);
                            calendarItems.get(position).getMovies().setYear(first_air_date);
                            adapter.notifyDataSetChanged();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Exception {

                        }
                    });
        }
		if(disposable != null){
			disposables.add(disposable);
		}
	}

	@Override
	public void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.listview);
	}

	@Override
	public void unbindViews() {
		// disposables is created in setupData, so it is still null here if setup never ran.
		if (disposables != null) {
			disposables.dispose();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_calendar;
	}
	
}

package com.obsanex.plus.parse;

import android.graphics.Color;
import android.text.TextUtils;

import com.obsanex.plus.database.FilmDatabaseHelper;
import com.obsanex.plus.model.Category;
import com.obsanex.plus.model.Episode;
import com.obsanex.plus.model.Movies;
import com.obsanex.plus.model.Recent;
import com.obsanex.plus.model.Season;
import com.obsanex.plus.model.Watched;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Turns JSON responses into model lists. A null root gives null. A missing field, or one of the
 * wrong type, makes Gson throw instead of skipping the entry.
 */
public class ResponseMapper {

	/**
	 * Reads the "genres" array and keeps each entry's id and name. An empty array, or one holding
	 * only id 16, gives an empty list, not null.
	 */
	public static ArrayList<Category> parseCategories(JsonElement root) {
		if (root == null) return null;
		JsonArray result = root.getAsJsonObject().get("genres").getAsJsonArray();
		if (result != null) {
			ArrayList<Category> info = new ArrayList<>();
			int id;
			String name;
			for (int i = 0; i < result.size(); i++) {
				id = result.get(i).getAsJsonObject().get("id").getAsInt();
				name = result.get(i).getAsJsonObject().get("name").getAsString();
				// genre id 16 is left out
				if (id != 16) {
					Category category = new Category();
					category.setId(id);
					category.setName(name);
					info.add(category);
				}
			}
			return info;
		} else {
			return null;
		}
	}

	/**
	 * An empty "seasons" array gives null. With isNowStreaming, a season is dropped until its air
	 * date has passed, and a season with no air date is always kept.
	 */
	public static ArrayList<Season> parseSeasons(JsonElement root, boolean isNowStreaming) {
		if (root == null) return null;
		JsonArray result = root.getAsJsonObject().get("seasons").getAsJsonArray();
		if (result != null && result.size() > 0) {
			ArrayList<Season> info = new ArrayList<>();
			for (JsonElement o : result) {
				JsonObject season = o.getAsJsonObject();
				long id = season.get("id").getAsLong();
				String name = season.get("name").getAsString();
				int number = season.get("season_number").getAsInt();

				String thumb = "";
				if (!season.get("poster_path").isJsonNull()) {
					thumb = season.get("poster_path").getAsString();
				}
				String year = "";
				if (!season.get("air_date").isJsonNull()) {
					year = season.get("air_date").getAsString();
				}

				if (isNowStreaming) {
					if (!TextUtils.isEmpty(year)) {
						// air_date must be "yyyy-MM-dd". "2021-03-15" sets year 2021, month index
						// 2 (Calendar months start at 0) and day 15. Fewer than three parts throws
						// ArrayIndexOutOfBoundsException; non-numeric parts throw
						// NumberFormatException.
						String[] yearS = year.split("-");
						Calendar calendar = Calendar.getInstance();
						calendar.set(Integer.valueOf(yearS[0]), Integer.valueOf(yearS[1]) - 1,
								Integer.valueOf(yearS[2]));
						// 100 * 60 * 60 is 360,000 ms, six minutes. set() keeps the current time
						// of day, so a season dated today fails this test and only shows from the
						// next day.
						if (calendar != null && (calendar.getTimeInMillis() + (100 * 60 * 60)) < System.currentTimeMillis()) {
							Season season_info = new Season();
							season_info.setId(id);
							season_info.setName(name);

							if (!TextUtils.isEmpty(thumb)) {
								season_info.setThumb(thumb);
							}
							season_info.setYear(year);
							season_info.setNumber(number);
							info.add(season_info);
						}
					} else {
						Season season_info = new Season();
						season_info.setId(id);
						season_info.setName(name);

						if (!TextUtils.isEmpty(thumb)) {
							season_info.setThumb(thumb);
						}
						season_info.setYear(year);
						season_info.setNumber(number);
						info.add(season_info);
					}
				} else {
					Season season_info = new Season();
					season_info.setId(id);
					season_info.setName(name);

					if (!TextUtils.isEmpty(thumb)) {
						season_info.setThumb(thumb);
					}
					season_info.setYear(year);
					season_info.setNumber(number);
					info.add(season_info);
				}
			}
			return info;
		} else
			return null;
	}

	/**
	 * Expects a top-level array of entries that each hold a "movie" object. An entry is skipped
	 * when ids or tmdb is JSON null or tmdb is 0; a missing tmdb key throws. An empty array gives
	 * null, not an empty list.
	 */
	public static ArrayList<Watched> parseWatchedMovies(JsonElement root) {
		if (root == null)
			return null;
		JsonArray result = root.getAsJsonArray();
		if (result.size() > 0) {
			ArrayList<Watched> info = new ArrayList<>();
			for (int i = 0; i < result.size(); i++) {
				JsonObject movie = result.get(i).getAsJsonObject().get("movie").getAsJsonObject();

				if (!movie.get("ids").isJsonNull()) {
					JsonObject ids = movie.get("ids").getAsJsonObject();
					if (!ids.get("tmdb").isJsonNull()) {
						long tmdb = ids.get("tmdb").getAsLong();
						if (tmdb != 0) {
							String id = String.valueOf(tmdb);
							if (!TextUtils.isEmpty(id)) {
								Watched item = new Watched();
								item.setmFilmId(id);
								info.add(item);
							}
						}
					}
				}
			}
			return info;
		} else
			return null;
	}

	/**
	 * The type comes from each entry's media_type. "movie" reads title and release_date and gives
	 * type 0. Any other value reads name and first_air_date and gives type 1. The result is never
	 * null for a non-null root; it is empty when "results" is empty.
	 */
	public static ArrayList<Movies> parseMovies(JsonElement root) {
		if (root == null) return null;
		JsonArray result = root.getAsJsonObject().get("results").getAsJsonArray();

		ArrayList<Movies> movies = new ArrayList<>();

		for (int i = 0; i < result.size(); i++) {

			JsonObject movie = result.get(i).getAsJsonObject();

			long id = movie.get("id").getAsLong();
			String overview = movie.get("overview").getAsString();

			String thumb = "";
			if (!movie.get("poster_path").isJsonNull()) {
				thumb = movie.get("poster_path").getAsString();
			}
			String cover = "";
			if (!movie.get("backdrop_path").isJsonNull()) {
				cover = movie.get("backdrop_path").getAsString();
			}

			String name = "";
			String year = "";
			int type = 0;
			if (movie.get("media_type").getAsString().equals("movie")) {
				name = movie.get("title").getAsString();

				if (movie.has("release_date")) {
					if (!movie.get("release_date").isJsonNull()) {
						year = movie.get("release_date").getAsString();
					}
				}
				type = 0;
			} else {
				name = movie.get("name").getAsString();
				if (movie.has("first_air_date")) {
					if (!movie.get("first_air_date").isJsonNull()) {
						year = movie.get("first_air_date").getAsString();
					}
				}
				type = 1;
			}
			Movies info = new Movies();
			info.setId(id);
			info.setTitle(name);
			info.setType(type);

			// A null poster or backdrop path leaves these fields at whatever default Movies holds,
			// rather than setting "".
			if (!TextUtils.isEmpty(thumb))
				info.setThumb(thumb);

			if (!TextUtils.isEmpty(cover))
				info.setCover(cover);

			info.setOverview(overview);
			info.setYear(year);
			movies.add(info);
		}
		return movies;
	}

	/**
	 * Uses the same air-date filter as parseSeasons but with a one-day margin. Unlike seasons, the
	 * thumb is set even when it is empty. An empty "episodes" array gives null.
	 */
	public static ArrayList<Episode> parseEpisodes(JsonElement root, boolean isMovieNowStreaming) {
		if (root == null) return null;

		JsonArray result = root.getAsJsonObject().get("episodes").getAsJsonArray();
		if (result != null && result.size() > 0) {
			ArrayList<Episode> episodes = new ArrayList<>();

			for (int i = 0; i < result.size(); i++) {
				JsonObject episode = result.get(i).getAsJsonObject();

				int id = episode.get("id").getAsInt();
				String name = episode.get("name").getAsString();
				String overview = episode.get("overview").getAsString();
				int number = episode.get("episode_number").getAsInt();
				int number_season = episode.get("season_number").getAsInt();

				String thumb = "";
				if (!episode.get("still_path").isJsonNull()) {
					thumb = episode.get("still_path").getAsString();
				}
				String dateAir = "";
				if (!episode.get("air_date").isJsonNull()) {
					dateAir = episode.get("air_date").getAsString();
				}
				Episode episode_info;
				if (isMovieNowStreaming) {
					if (!TextUtils.isEmpty(dateAir)) {
						String[] yearS = dateAir.split("-");
						Calendar calendar = Calendar.getInstance();
						calendar.set(Integer.valueOf(yearS[0]), Integer.valueOf(yearS[1]) - 1,
								Integer.valueOf(yearS[2]));

						// 24 * 60 * 60 * 1000 is 86,400,000 ms. With the current time of day kept
						// by set(), an episode dated yesterday passes and one dated today does
						// not.
						if (calendar != null && (calendar.getTimeInMillis() + (24 * 60 * 60 * 1000)) < System.currentTimeMillis()) {
							episode_info = new Episode();
							episode_info.setId(id);
							episode_info.setName(name);
							episode_info.setThumb(thumb);
							episode_info.setOverview(overview);
							episode_info.setEpisode_number(number);
							episode_info.setSeason_number(number_season);
							episode_info.setDate(dateAir);
							episodes.add(episode_info);
						}
					} else {
						episode_info = new Episode();
						episode_info.setId(id);
						episode_info.setName(name);
						episode_info.setThumb(thumb);
						episode_info.setOverview(overview);
						episode_info.setEpisode_number(number);
						episode_info.setSeason_number(number_season);
						episode_info.setDate(dateAir);
						episodes.add(episode_info);
					}
				} else {
					episode_info = new Episode();
					episode_info.setId(id);
					episode_info.setName(name);
					episode_info.setThumb(thumb);
					episode_info.setOverview(overview);
					episode_info.setEpisode_number(number);
					episode_info.setSeason_number(number_season);
					episode_info.setDate(dateAir);
					episodes.add(episode_info);
				}

			}
			return episodes;
		} else
			return null;
	}

	/**
	 * Gives one Watched per watched episode. Each holds the show's tmdb id, the season "number"
	 * and the episode "number". An empty top-level array gives null.
	 */
	public static ArrayList<Watched> parseWatchedShows(JsonElement root) {
		if (root == null) return null;
		JsonArray result = root.getAsJsonArray();

		if (result.size() > 0) {
			ArrayList<Watched> info = new ArrayList<>();
			for (int i = 0; i < result.size(); i++) {
				JsonObject series = result.get(i).getAsJsonObject();
				JsonObject show = series.get("show").getAsJsonObject();

				String dbids = "";

				if (!show.get("ids").isJsonNull()) {
					JsonObject ids = show.get("ids").getAsJsonObject();
					if (!ids.get("tmdb").isJsonNull()) {
						long tmdb = ids.get("tmdb").getAsLong();
						if (tmdb != 0) {
							dbids = String.valueOf(tmdb);
						}
					}
				}

				JsonArray seasons = series.get("seasons").getAsJsonArray();
				for (int i2 = 0; i2 < seasons.size(); i2++) {
					JsonObject season = seasons.get(i2).getAsJsonObject();
					int number = season.get("number").getAsInt();

					JsonArray episodes = season.get("episodes").getAsJsonArray();

					for (int i3 = 0; i3 < episodes.size(); i3++) {
						JsonObject episode = episodes.get(i3).getAsJsonObject();
						int epinum = episode.get("number").getAsInt();
						// The id check is inside the episode loop. A show without a usable tmdb id
						// still has its seasons and episodes read, so a missing field there still
						// throws.
						if (!TextUtils.isEmpty(dbids)) {
							Watched season_info = new Watched();
							season_info.setmFilmId(dbids);
							season_info.setEpisodeNumber(epinum);
							season_info.setSeasonNumber(number);
							info.add(season_info);
						}
					}
				}
			}

			return info;
		} else
			return null;
	}

	/**
	 * mType 0 reads each entry's "movie" object; any other value reads "show". mType is stored as
	 * given on each Recent. An entry needs a non-empty title and a non-zero tmdb id to be kept.
	 */
	public static ArrayList<Recent> parseRecent(JsonElement element, int mType) {
		if (element == null) return null;
		JsonArray shows = element.getAsJsonArray();
		if (shows.size() > 0) {
			ArrayList<Recent> parseShows = new ArrayList<>();
			for (int i = 0; i < shows.size(); i++) {
				JsonObject single = shows.get(i).getAsJsonObject();
				JsonObject inside;
				if (mType == 0) {
					inside = single.get("movie").getAsJsonObject();
				} else {
					inside = single.get("show").getAsJsonObject();
				}

				String name = "";
				if (!inside.get("title").isJsonNull()) {
					name = inside.get("title").getAsString();
				}

				String id = "";
				if (!inside.get("ids").isJsonNull()) {
					JsonObject ids = inside.get("ids").getAsJsonObject();
					if (!ids.get("tmdb").isJsonNull()) {
						long tmdb = ids.get("tmdb").getAsLong();
						if (tmdb != 0) id = String.valueOf(tmdb);
					}
				}
				if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)) {
					Recent recent = new Recent();
					recent.setName(name);
					recent.setMovieId(id);
					recent.setType(mType);

					parseShows.add(recent);
				}
			}
			return parseShows;
		}
		return null;
	}

	/**
	 * Same as parseMovies, except the caller's mType picks the fields and sets the type, not
	 * media_type. 0 reads title and release_date; anything else reads name and first_air_date.
	 */
	public static ArrayList<Movies> parseMoviesByType(JsonElement root, int mType) {
		if (root == null) return null;

		JsonArray result = root.getAsJsonObject().get("results").getAsJsonArray();

		ArrayList<Movies> movies = new ArrayList<>();

		for (int i = 0; i < result.size(); i++) {

			JsonObject movie = result.get(i).getAsJsonObject();

			long id = movie.get("id").getAsLong();
			String overview = movie.get("overview").getAsString();

			String thumb = "";
			if (!movie.get("poster_path").isJsonNull()) {
				thumb = movie.get("poster_path").getAsString();
			}
			String cover = "";
			if (!movie.get("backdrop_path").isJsonNull()) {
				cover = movie.get("backdrop_path").getAsString();
			}

			String name = "";
			String year = "";
			if (mType == 0) {
				name = movie.get("title").getAsString();

				if (movie.has("release_date")) {
					if (!movie.get("release_date").isJsonNull()) {
						year = movie.get("release_date").getAsString();
					}
				}
			} else {
				name = movie.get("name").getAsString();
				if (movie.has("first_air_date")) {
					if (!movie.get("first_air_date").isJsonNull()) {
						year = movie.get("first_air_date").getAsString();
					}
				}
			}
			Movies info = new Movies();
			info.setId(id);
			info.setTitle(name);
			info.setType(mType);

			if (!TextUtils.isEmpty(thumb))
				info.setThumb(thumb);

			if (!TextUtils.isEmpty(cover))
				info.setCover(cover);

			info.setOverview(overview);
			info.setYear(year);
			movies.add(info);
		}
		return movies;
	}

	/**
	 * filmDatabaseHelper is called once or twice per result. It may be null only when "results" is
	 * empty. A color of 0 means not marked.
	 */
	public static ArrayList<Movies> parseMoviesWithColors(JsonElement root, int mType, FilmDatabaseHelper filmDatabaseHelper) {
		if (root == null) return null;

		JsonArray result = root.getAsJsonObject().get("results").getAsJsonArray();

		ArrayList<Movies> movies = new ArrayList<>();

		for (int i = 0; i < result.size(); i++) {

			JsonObject movie = result.get(i).getAsJsonObject();

			long id = movie.get("id").getAsLong();
			String overview = movie.get("overview").getAsString();
			String thumb = "";
			if (!movie.get("poster_path").isJsonNull()) {
				thumb = movie.get("poster_path").getAsString();
			}
			String cover = "";
			if (!movie.get("backdrop_path").isJsonNull()) {
				cover = movie.get("backdrop_path").getAsString();
			}
			int colorHistory = 0;

			int colorFavorite = 0;
			if (filmDatabaseHelper.isBookmarked(String.valueOf(id), mType)) {
				colorFavorite = Color.GREEN;
			}

			String name = "";
			String year = "";
			if (mType == 0) {
				// The watched lookup runs only for mType 0, so shows always keep colorHistory 0.
				if (filmDatabaseHelper.isWatched(String.valueOf(id))) {
					colorHistory = Color.YELLOW;
				}

				name = movie.get("title").getAsString();

				if (movie.has("release_date")) {
					if (!movie.get("release_date").isJsonNull()) {
						year = movie.get("release_date").getAsString();
					}
				}
			} else {
				name = movie.get("name").getAsString();
				if (movie.has("first_air_date")) {
					if (!movie.get("first_air_date").isJsonNull()) {
						year = movie.get("first_air_date").getAsString();
					}
				}
			}
			Movies info = new Movies();
			info.setId(id);
			info.setTitle(name);
			info.setType(mType);
			info.setColorHistory(colorHistory);
			info.setColorFavorite(colorFavorite);

			if (!TextUtils.isEmpty(thumb))
				info.setThumb(thumb);

			if (!TextUtils.isEmpty(cover))
				info.setCover(cover);

			info.setOverview(overview);
			info.setYear(year);
			movies.add(info);
		}
		return movies;
	}
}

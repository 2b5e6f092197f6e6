package com.obsanex.plus.parse;

import android.text.TextUtils;

import com.obsanex.plus.scraper.MediaQuery;
import com.obsanex.plus.model.source_model.MovieResultFind;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Builds MovieResultFind entries from scraped HTML. All title and year matching is case-sensitive
 * substring matching.
 */
public class SiteScraper {


	private static String solarBaseUrl = "https://solarmovie.mom";

	private static String soapBaseUrl = "https://soap2day.to";

	/**
	 * Gives null when the page has no "ml-item" elements; otherwise gives a list, which may be
	 * empty. Since contains() is used, a query title "Up" accepts any title containing "Up".
	 * query.getYear() is stored through setmType.
	 */
	public static ArrayList<MovieResultFind> searchMovies(Document document, MediaQuery query) {
		if (document == null) return null;

		ArrayList<Element> elements = document.getElementsByClass("ml-item");
		if (elements == null || elements.size() <= 0) return null;

		ArrayList<MovieResultFind> mResults = new ArrayList<>();

		for (Element element : elements) {
			if (element != null) {
				Node link = element.selectFirst("a");

				if (link != null) {
					String href = link.attr("href");
					String title = link.attr("title");
					String dataUrl = link.attr("data-url");
					if (!TextUtils.isEmpty(title) && title.contains(query.getTitle())) {

						if (!TextUtils.isEmpty(href) && !TextUtils.isEmpty(dataUrl)) {

							MovieResultFind movieResultFind = new MovieResultFind();

							movieResultFind.setUrlDataRequest(dataUrl);
							movieResultFind.setmType(query.getYear());
							movieResultFind.setSite(solarBaseUrl);
							movieResultFind.setUrlDetail(href);
							movieResultFind.setFullName(query.getTitle().concat(" ").concat(query.getReleaseYear()));

							mResults.add(movieResultFind);
						}
					}
				}
			}
		}
		return mResults;
	}

	/**
	 * Only the second "jt-info" element is read. Its text is returned only when it appears within
	 * query.getReleaseYear(); otherwise "" is returned.
	 */
	public static String extractInfoText(String html, MediaQuery query) {

		Element element = Jsoup.parse(html);

		if (element == null) return "";
		ArrayList<Element> span = element.getElementsByClass("jt-info");

		if (span == null || span.size() <= 1) return "";
		String info = span.get(1).text();
		if (query.getReleaseYear().contains(info)) {
			return info;
		}
		return "";
	}

	/**
	 * Returns the first post whose link text plus label text contains both the query title and the
	 * release year, or null if none does. A relative href such as "/x" gets soapBaseUrl put in
	 * front; an href starting with "http" is kept as is.
	 */
	public static MovieResultFind parseSearchResult(String html, MediaQuery query) {
		Element element = Jsoup.parse(html);

		if (element == null) return null;

		ArrayList<Element> posts = element.getElementsByClass("col-lg-2 col-md-3 col-sm-4 col-xs-6 no-padding");

		if (posts != null && posts.size() > 0) {

			for (Element post : posts) {

				if (post != null) {

					ArrayList<Element> types = post.getElementsByClass("img-tip label label-info");
					String mType = "";

					if (types != null && types.size() > 0) {
						mType = types.get(0).text();
					}
					Element span = post.selectFirst("h5");

					String href = "";
					String text = "";
					if (span != null) {
						Element link = span.selectFirst("a");
						if (link != null) {

							if (link.hasAttr("href")) {
								href = link.attr("href");
								if (!href.startsWith("http"))
									href = soapBaseUrl.concat(href);
							}

							text = link.text();
						}
					}

					if (!TextUtils.isEmpty(mType) && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(href)) {
						// the full name must contain both the title and the release year

						String full = text.concat(" ").concat(mType);
						if (full.contains(query.getTitle()) && full.contains(query.getReleaseYear())) {

							MovieResultFind mResult = new MovieResultFind();
							mResult.setFullName(full);
							mResult.setUrlDetail(href);
							mResult.setSite(soapBaseUrl);
							mResult.setmType(query.getYear());

							return mResult;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Changes the given result and returns that same object. The detail URL is replaced only when
	 * the page mentions "videostore.to" and the hJumpUrl element has a non-empty value.
	 * Jsoup.parse always creates an html element, so h is not null.
	 */
	public static MovieResultFind applyVideoStoreRedirect(String html, MovieResultFind result) {
		Element element = Jsoup.parse(html);

		Element h = element.selectFirst("html");
		if (h.toString().contains("videostore.to")) {
			Node s = element.getElementById("hJumpUrl");

			if (s != null) {
				if (s.hasAttr("value")) {
					String t = s.attr("value");
					if (!TextUtils.isEmpty(t)) {
						result.setUrlDetail(t);
					}
				}
			}
		}

		return result;
	}

	/**
	 * The season header must contain " :". Once that is removed, the header must end in the season
	 * number with a non-digit before it: "Season 1 :" matches season 1, but "Season 11 :" does
	 * not.
	 */
	public static MovieResultFind findEpisodeLink(String html, MediaQuery query, MovieResultFind mResultFirst) {
		Element element = Jsoup.parse(html);

		ArrayList<Element> elements = element.getElementsByClass("alert alert-info-ex col-sm-12");

		if (elements == null || elements.size() <= 0) return null;
		MovieResultFind result = null;

		for (int i = 0; i < elements.size(); i++) {
			//season
			String mSeason = elements.get(i).selectFirst("h4").text();
			if (!TextUtils.isEmpty(mSeason) && mSeason.contains(" :")) {
				if (mSeason.replace(" :", "").matches(".*\\D" + query.getSeason())) {

					ArrayList<Element> episodes = elements.get(i).getElementsByClass("col-sm-12 col-md-6 col-lg-4 myp1");

					if (episodes != null && episodes.size() > 0) {

						for (int i2 = 0; i2 < episodes.size(); i2++) {
							Element episode = episodes.get(i2).selectFirst("a");
							if (episode != null) {
								String episodeTitle = episode.text();
								// Matching on the number plus "." means episode 3 matches "3.
								// Title" but not "13. Title". The break leaves only the episode
								// loop, so a later matching season block replaces the result.
								if (episodeTitle.startsWith(query.getEpisode() + ".")) {
									if (episode.hasAttr("href")) {
										String link = soapBaseUrl.concat(episode.attr("href"));
										if (!TextUtils.isEmpty(link)) {
											result = new MovieResultFind();
											result.setFullName(mResultFirst.getFullName());
											result.setUrlDetail(link);
											result.setSite(soapBaseUrl);
											result.setSeason(query.getSeason());
											result.setEpisode(query.getEpisode());
											result.setmType(query.getYear());
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}

}

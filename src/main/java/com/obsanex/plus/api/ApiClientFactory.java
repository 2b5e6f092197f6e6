/*
 * Builds and caches Retrofit proxies of the single MediaApi interface, one per remote host or per
 * configuration, each backed by its own OkHttpClient. Most getters create the client and the
 * service on their first call and return the stored static instance after that. The services
 * differ in base URL, in response converter (Gson for JSON, Scalars for raw strings, or none) and
 * in interceptors that add headers, cookies or logging. Several getters share
 * createDefaultHttpClient, which on older Android releases goes through enableTls12.
 * getHdmoService rebuilds on every call, and getDynamicService keeps one service for the most
 * recently requested base URL.
 */
package com.obsanex.plus.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.model.Cookie;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * All members are static, so every caller in the process shares the same cached clients and
 * services.
 */
public class ApiClientFactory {

	/**
	 * Cached service proxies, each null until its getter first runs and then reused for the life
	 * of the process. Because the public ones can be reassigned from outside, setting one back to
	 * null makes its getter build a fresh one on the next call.
	 */
	public static MediaApi tmdbService;
	public static MediaApi tvdbService;
	public static MediaApi realDebridService;
	public static MediaApi allDebridService;
	public static MediaApi teaTvService;
	private static MediaApi clipWatchingService;
	public static MediaApi openSubtitlesService;
	public static MediaApi openSubtitlesHttpService;
	private static MediaApi clipWatchingAgentService;
	private static MediaApi fiveMoviesService;
	private static MediaApi fiveMoviesAgentService;
	public static MediaApi premiumizeService;
	private static MediaApi m4uhdService;
	private static MediaApi vttFilesService;
	public static MediaApi ipServerService;
	private static MediaApi hdmoService;
	private static MediaApi fiveMoviesLoggedService;
	public static MediaApi cinebService;
	private static MediaApi sezonlukdiziService;
	public static MediaApi morphTvService;

	/**
	 * Clients behind the services. A getter that finds its client already set reuses it instead of
	 * building one. fiveMoviesAgentClient, clipWatchingAgentClient, sezonlukdiziClient and
	 * hdmoClient are instead replaced whenever their service is built.
	 */
	public static OkHttpClient tmdbHttpClient;
	public static OkHttpClient tvdbHttpClient;
	public static OkHttpClient realDebridHttpClient;
	public static OkHttpClient allDebridHttpClient;
	public static OkHttpClient teaTvHttpClient;
	private static OkHttpClient clipWatchingClient;
	public static OkHttpClient openSubtitlesLoggingClient;
	private static OkHttpClient fiveMoviesClient;
	private static OkHttpClient fiveMoviesAgentClient;
	public static OkHttpClient premiumizeHttpClient;
	private static OkHttpClient m4uhdClient;
	public static OkHttpClient vttFilesClient;
	public static OkHttpClient openSubtitlesHttpClient;
	public static OkHttpClient passthroughHttpClient;
	public static OkHttpClient ipServerHttpClient;
	private static OkHttpClient fiveMoviesLoggedClient;
	public static OkHttpClient cinebHttpClient;
	private static OkHttpClient sezonlukdiziClient;
	private static OkHttpClient clipWatchingAgentClient;
	private static OkHttpClient hdmoClient;
	public static OkHttpClient morphTvHttpClient;

	/**
	 * Only one dynamic service exists at a time; dynamicServiceUrl records the base URL it was
	 * built for, so asking for a different URL replaces it.
	 */
	public static MediaApi dynamicService;
	private static String dynamicServiceUrl;


	/**
	 * Sends every request with a fixed desktop browser User-Agent and parses responses as JSON.
	 * RxJava2CallAdapterFactory.createAsync() makes calls run through OkHttp's own dispatcher
	 * threads rather than blocking the subscribing thread, and every getter here uses it.
	 */
	public static MediaApi getFiveMoviesAgentService() {
		if (fiveMoviesAgentService == null) {
			Interceptor fiveMoviesInterceptor = new Interceptor() {
				@Override
				public Response intercept(Interceptor.Chain chain) throws IOException {
					Request request = chain.request();
					Request.Builder requestBuilder = request.newBuilder()
													   .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36 OPR/73.0.3856.284");
					Request newRequest = requestBuilder.build();
					return chain.proceed(newRequest);
				}
			};
			// The client is built together with the service, so both are created once, on the
			// first call, and reused afterwards.
			fiveMoviesAgentClient = new OkHttpClient.Builder().addInterceptor(fiveMoviesInterceptor).build();
			fiveMoviesAgentService = new Retrofit.Builder()
					.baseUrl("https://5movies.to")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
					.client(fiveMoviesAgentClient)
					.build()
					.create(MediaApi.class);
		}
		return fiveMoviesAgentService;
	}

	/**
	 * Targets the same host as getClipWatchingService but has its own client; the Scalars
	 * converter returns response bodies as plain strings, such as whole HTML pages.
	 */
	public static MediaApi getClipWatchingAgentService() {
		if (clipWatchingAgentService == null) {
			Interceptor clipWatchingInterceptor = new Interceptor() {
				@Override
				public Response intercept(Interceptor.Chain chain) throws IOException {
					Request request = chain.request();
					Request.Builder requestBuilder = request.newBuilder()
													   .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36");

					Request newRequest = requestBuilder.build();
					return chain.proceed(newRequest);
				}
			};
			clipWatchingAgentClient = new OkHttpClient.Builder().addInterceptor(clipWatchingInterceptor).build();
			clipWatchingAgentService = new Retrofit.Builder()
					.baseUrl("https://clipwatching.com")
					.addConverterFactory(ScalarsConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
					.client(clipWatchingAgentClient)
					.build()
					.create(MediaApi.class);
		}
		return clipWatchingAgentService;
	}


	/**
	 * The logging interceptor is installed at level NONE, so it prints nothing; switching the
	 * level to BODY would log full requests and responses for this client only.
	 */
	public static MediaApi getAllDebridService() {

		if (allDebridService == null) {
			if (allDebridHttpClient == null) {
				HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
				loggingInterceptor
						.setLevel(HttpLoggingInterceptor.Level.NONE);

				allDebridHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
			}
			allDebridService = new Retrofit.Builder()
					.baseUrl("https://api.alldebrid.com")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(allDebridHttpClient).build().create(MediaApi.class);
		}
		return allDebridService;
	}


	/**
	 * Same lazy pattern and silent logging as getAllDebridService, against a different host.
	 */
	public static MediaApi getRealDebridService() {
		if (realDebridService == null) {
			if (realDebridHttpClient == null) {
				HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
				loggingInterceptor
						.setLevel(HttpLoggingInterceptor.Level.NONE);
				realDebridHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
			}

			realDebridService = new Retrofit.Builder()
					.baseUrl("https://api.real-debrid.com")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(realDebridHttpClient).build().create(MediaApi.class);
		}
		return realDebridService;
	}


	public static MediaApi getIpServerService() {
		if (ipServerService == null) {
			if (ipServerHttpClient == null) {
				ipServerHttpClient = createDefaultHttpClient();
			}
			// The base URL comes from the "ip_server" system property, read only when the service
			// is first built; setting the property later has no effect while the cached service
			// exists. Retrofit throws IllegalArgumentException here if the value is not a valid
			// http or https URL.
			ipServerService = new Retrofit.Builder()
					.baseUrl(System.getProperty("ip_server", "http://203.0.113.10"))
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(ipServerHttpClient).build().create(MediaApi.class);
		}
		return ipServerService;
	}


	/**
	 * Talks to the subtitle service over HTTPS with silent logging; getOpenSubtitlesHttpService
	 * reaches the same host over plain HTTP with a separate client.
	 */
	public static MediaApi getOpenSubtitlesService() {
		if (openSubtitlesService == null) {
			if (openSubtitlesLoggingClient == null) {
				HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
				loggingInterceptor
						.setLevel(HttpLoggingInterceptor.Level.NONE);

				openSubtitlesLoggingClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
			}
			openSubtitlesService = new Retrofit.Builder()
					.baseUrl("https://rest.opensubtitles.org")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(openSubtitlesLoggingClient).build().create(MediaApi.class);
		}
		return openSubtitlesService;
	}

	/**
	 * Uses the shared default client configuration, so on API 19 to 21 its requests get the forced
	 * TLS 1.2 setup.
	 */
	public static MediaApi getMorphTvService() {
		if (morphTvService == null) {
			if (morphTvHttpClient == null) {
				 morphTvHttpClient = createDefaultHttpClient();
			}
			morphTvService = new Retrofit.Builder()
					.baseUrl("https://tele.morphtv.club")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(morphTvHttpClient).build().create(MediaApi.class);
		}
		return morphTvService;
	}

	/**
	 * Returns a new client on every call; each caller stores its own copy, so these clients do not
	 * share connection pools.
	 */
	public static OkHttpClient createDefaultHttpClient(){

		// API 19-21: client with TLS 1.2 forced on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			// Redirects (including HTTP to HTTPS and back) are followed, failed connections are
			// retried, no response cache is used, and connect, write and read each time out after
			// 15 seconds.
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					.followRedirects(true)
					.followSslRedirects(true)
					.retryOnConnectionFailure(true)
					.cache(null)
					.connectTimeout(15, TimeUnit.SECONDS)
					.writeTimeout(15, TimeUnit.SECONDS)
					.readTimeout(15, TimeUnit.SECONDS);

			// enableTls12 configures and returns the same builder it is given, so the reassignment
			// keeps the builder even if TLS setup fails.
			builder = enableTls12(builder);

			return builder.build();
		} else {
			// Newer releases keep OkHttp's default timeouts and add a logger at BODY level, which
			// prints the headers and full bodies of every request and response made with this
			// client.
			HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
			loggingInterceptor
					.setLevel(HttpLoggingInterceptor.Level.BODY);
			return new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
		}
	}

	/**
	 * The interceptor hands each request on unchanged, so the client behaves like a plain
	 * OkHttpClient.
	 */
	public static MediaApi getCinebService() {
		if (cinebService == null) {
			if (cinebHttpClient == null) {
				Interceptor cinebInterceptor = new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						return chain.proceed(chain.request());
					}
				};

				cinebHttpClient = new OkHttpClient.Builder().addInterceptor(cinebInterceptor).build();
			}
			cinebService = new Retrofit.Builder()
					.baseUrl("https://cineb.net")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
					.client(cinebHttpClient)
					.build()
					.create(MediaApi.class);
		}
		return cinebService;
	}


	public static MediaApi getSezonlukdiziService() {
		if (sezonlukdiziService == null) {

			// Adds the same fixed browser User-Agent as the clip-hosting agent service; responses
			// are parsed as JSON.
			Interceptor sezonlukdiziInterceptor = new Interceptor() {
				@Override
				public Response intercept(Interceptor.Chain chain) throws IOException {
					Request request = chain.request();
					Request.Builder requestBuilder = request.newBuilder()
													   .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36");

					Request newRequest = requestBuilder.build();
					return chain.proceed(newRequest);
				}
			};

			sezonlukdiziClient = new OkHttpClient.Builder().addInterceptor(sezonlukdiziInterceptor).build();

			sezonlukdiziService = new Retrofit.Builder()
					.baseUrl("https://sezonlukdizi.vip")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
					.client(sezonlukdiziClient)
					.build()
					.create(MediaApi.class);
		}
		return sezonlukdiziService;
	}

	/**
	 * Shares the default client configuration with the other getters that call
	 * createDefaultHttpClient.
	 */
	public static MediaApi getTeaTvServiceInstance() {
		if (teaTvService == null) {
			if (teaTvHttpClient == null) {
				teaTvHttpClient = createDefaultHttpClient();
			}
			teaTvService = new Retrofit.Builder()
					.baseUrl("https://teatv.xyz")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(teaTvHttpClient).build().create(MediaApi.class);
		}
		return teaTvService;
	}

	public static MediaApi getM4uhdService() {
		if (m4uhdService == null) {
			if (m4uhdClient == null) {
				Interceptor m4uhdInterceptor = new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						Request request = chain.request();
						Request.Builder requestBuilder = request.newBuilder();
						String newCookies = "XSRF-TOKEN=XSRF_TOKEN_PLACEHOLDER; laravel_session=LARAVEL_SESSION_PLACEHOLDER;";
						// header() replaces any cookie header already on the request, so every
						// call sends exactly this fixed cookie string and nothing else in that
						// header.
						requestBuilder.header("cookie", newCookies);
						Request newRequest = requestBuilder.build();
						return chain.proceed(newRequest);
					}
				};

				m4uhdClient = new OkHttpClient.Builder().addInterceptor(m4uhdInterceptor).build();
			}
			// Responses come back as raw strings through the Scalars converter.
			m4uhdService = new Retrofit.Builder()
					.baseUrl("https://m4uhd.tv")
					.addConverterFactory(ScalarsConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(m4uhdClient).build().create(MediaApi.class);
		}
		return m4uhdService;
	}

	/**
	 * Uses plain HTTP; on Android releases that block cleartext traffic by default, these calls
	 * depend on the app's network security configuration allowing it.
	 */
	public static MediaApi getOpenSubtitlesHttpService() {
		if (openSubtitlesHttpService == null) {
			if (openSubtitlesHttpClient == null) {
				Interceptor interceptor = new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						return chain.proceed(chain.request());
					}
				};

				openSubtitlesHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();
			}
			openSubtitlesHttpService = new Retrofit.Builder()
					.baseUrl("http://rest.opensubtitles.org")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
					.client(openSubtitlesHttpClient)
					.build()
					.create(MediaApi.class);
		}
		return openSubtitlesHttpService;
	}

	public static MediaApi getPremiumizeService() {
		if (premiumizeService == null) {
			if (premiumizeHttpClient == null) {

				Interceptor interceptor = new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {

						Request originalRequest = chain.request();

						// header() replaces any User-Agent already set on the request, so this
						// fixed value is always the one sent.
						Request.Builder builder =
								originalRequest.newBuilder()
										.header("User-Agent", "Teatv");

						// Rebuilding with the original method and body keeps POST and PUT payloads
						// intact while the header changes.
						Request newRequest = builder.method(originalRequest.method(), originalRequest
								.body()).build();

						return chain.proceed(newRequest);

					}
				};

				premiumizeHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();
			}

			premiumizeService = new Retrofit.Builder()
					.baseUrl("https://www.premiumize.me")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(premiumizeHttpClient).build().create(MediaApi.class);
		}
		return premiumizeService;
	}


	public static MediaApi getClipWatchingService() {
		if (clipWatchingService == null) {
			if (clipWatchingClient == null) {
				Interceptor clipWatchingInterceptor = new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						Request request = chain.request();
						Request.Builder requestBuilder = request.newBuilder()
														   .addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36");
						Request newRequest = requestBuilder.build();
						return chain.proceed(newRequest);
					}
				};

				// Redirect following is enabled explicitly here, so redirect responses from this
				// host are followed rather than returned to the caller.
				clipWatchingClient = new OkHttpClient.Builder().addInterceptor(clipWatchingInterceptor)
						.followRedirects(true)
						.build();
			}

			clipWatchingService = new Retrofit.Builder()
					.baseUrl("https://clipwatching.com")
					.addConverterFactory(ScalarsConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(clipWatchingClient).build().create(MediaApi.class);
		}
		return clipWatchingService;
	}


	public static MediaApi getVttFilesService() {
		if (vttFilesService == null) {
			if (vttFilesClient == null) {
				// The interceptor rebuilds each request with its own method and body, leaving it
				// effectively unchanged; the host is reached over plain HTTP and JSON is parsed
				// with Gson.
				Interceptor vttInterceptor = new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						Request request = chain.request();
						Request.Builder requestBuilder = request.newBuilder();
						Request newRequest = requestBuilder.method(request.method(), request
								.body()).build();
						return chain.proceed(newRequest);
					}
				};


				vttFilesClient = new OkHttpClient.Builder().addInterceptor(vttInterceptor).build();
			}

			vttFilesService = new Retrofit.Builder()
					.baseUrl("http://vttfiles.teatv.net")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(vttFilesClient).build().create(MediaApi.class);
		}
		return vttFilesService;
	}


	public static MediaApi getFiveMoviesService() {
		if (fiveMoviesService == null) {
			if (fiveMoviesClient == null) {
				HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
				loggingInterceptor
						.setLevel(HttpLoggingInterceptor.Level.BODY);
				fiveMoviesClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
			}
			// No converter factory is added, so only Retrofit's built-in converters apply and
			// MediaApi methods used through this service must return types such as ResponseBody.
			// BODY logging prints every request and response.
			fiveMoviesService = new Retrofit.Builder()
					.baseUrl("https://5movies.to")
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(fiveMoviesClient).build().create(MediaApi.class);
		}
		return fiveMoviesService;
	}


	public static MediaApi getFiveMoviesLoggedService() {
		if (fiveMoviesLoggedService == null) {
			if (fiveMoviesLoggedService == null) {
				HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
				loggingInterceptor
						.setLevel(HttpLoggingInterceptor.Level.BODY);
				fiveMoviesLoggedClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
			}

			// Uses the same host and logging as getFiveMoviesService but has its own client and
			// service instance.
			fiveMoviesLoggedService = new Retrofit.Builder()
					.baseUrl("https://5movies.to")
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(fiveMoviesLoggedClient).build().create(MediaApi.class);
		}
		return fiveMoviesLoggedService;
	}

	/**
	 * Nothing is cached: each call builds a new client and service and overwrites the static
	 * fields, while services returned earlier keep working with the cookie they captured.
	 */
	public static MediaApi getHdmoService(Cookie cookie) {
		Interceptor cookieInterceptor = new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {

				Request originalRequest = chain.request();

				Request.Builder builder =
						originalRequest.newBuilder();

				// With a null cookie, requests pass through without the extra headers. Otherwise
				// getCookie() and getUserAgent() must return non-null values, because OkHttp
				// rejects a null header value with an exception when the request is built.
				if(cookie != null){
					builder.addHeader("cookie", cookie.getCookie());
					builder.addHeader("user-agent", cookie.getUserAgent());
					builder.addHeader(":authority", "hdmo.tv");
				}

				Request newRequest = builder.build();

				return chain.proceed(newRequest);

			}
		};
		hdmoClient = new OkHttpClient.Builder().addInterceptor(cookieInterceptor).build();

		hdmoService = new Retrofit.Builder()
				.baseUrl("https://hdmo.tv")
				.addConverterFactory(ScalarsConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(hdmoClient).build().create(MediaApi.class);

		return hdmoService;
	}

	/**
	 * The context parameter is not read; the service is built once with BODY logging and parsed as
	 * JSON.
	 */
	public static MediaApi getTvdbService(Context context) {
		if (tvdbService == null) {
			if (tvdbHttpClient == null) {
				HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
				loggingInterceptor
						.setLevel(HttpLoggingInterceptor.Level.BODY);

				tvdbHttpClient = new OkHttpClient.Builder().addInterceptor(loggingInterceptor).build();
			}
			tvdbService = new Retrofit.Builder()
					.baseUrl("https://api.thetvdb.com")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync()).client(tvdbHttpClient).build().create(MediaApi.class);
		}
		return tvdbService;
	}

	/**
	 * Configures the builder in place to negotiate TLS 1.2 through TlsSocketFactory and returns
	 * it. If any step throws, the error is logged and the builder is returned with whatever
	 * settings were applied before the failure.
	 */
	public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) {
		try {
			SSLContext sc = SSLContext.getInstance("TLSv1.2");
			// Null arguments make the context use the platform's default key managers, trust
			// managers and random source.
			sc.init(null, null, null);
			client.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()));

			ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
					.tlsVersions(new TlsVersion[]{TlsVersion.TLS_1_2})
					.build();

			List<ConnectionSpec> specs = new ArrayList<>();
			specs.add(cs);
			specs.add(ConnectionSpec.COMPATIBLE_TLS);
			specs.add(ConnectionSpec.CLEARTEXT);

			client.connectionSpecs(specs);
		} catch (Exception e) {
			Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", e);
		}

		return client;
	}

	public static MediaApi getTmdbService(Context context) {
		if (tmdbService == null) {
			AppPreferences appPreferences = AppPreferences.getInstance(context);
			String httpConfig = "http";
			String httpPreference = appPreferences.getString("http_config", "http");
			if (!TextUtils.isEmpty(httpPreference)) {
				httpConfig = httpPreference;
			}

			if (tmdbHttpClient == null) {
				tmdbHttpClient = createDefaultHttpClient();
			}
			tmdbService = new Retrofit.Builder()
					.baseUrl(httpConfig + "://api.themoviedb.org")
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
					.client(tmdbHttpClient)
					.build()
					.create(MediaApi.class);

		}
		return tmdbService;
	}


	public static MediaApi getDynamicService(String url) {
		// The cached service is reused only when the same URL is requested again: asking for A,
		// then A, returns one instance, but A, B, then A builds three, since only the latest URL
		// is kept. url must not be null, because equals is called on it.
		if (dynamicService == null || !url.equals(dynamicServiceUrl)) {
			// A single passthrough client is shared by every dynamic service, whatever URL it was
			// built for.
			if (passthroughHttpClient == null) {
				Interceptor passthroughInterceptor = new Interceptor() {
					@Override
					public Response intercept(Interceptor.Chain chain) throws IOException {
						return chain.proceed(chain.request());
					}
				};

				passthroughHttpClient = new OkHttpClient.Builder().addInterceptor(passthroughInterceptor).build();
			}
			// Retrofit throws IllegalArgumentException if the URL is malformed or has a path that
			// does not end in "/", and in that case dynamicServiceUrl keeps its previous value.
			dynamicService = new Retrofit.Builder()
					.baseUrl(url)
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJava2CallAdapterFactory.createAsync())
					.client(passthroughHttpClient)
					.build()
					.create(MediaApi.class);
			dynamicServiceUrl = url;
		}
		return dynamicService;
	}


}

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

import m.c0;
import m.h0;
import m.l0;
import m.n0;
import m.q0;
import m.q_2;

import p.u;
import p.z.a.h_2;

public class ApiClientFactory {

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

	public static h0 tmdbHttpClient;
	public static h0 tvdbHttpClient;
	public static h0 realDebridHttpClient;
	public static h0 allDebridHttpClient;
	public static h0 teaTvHttpClient;
	private static h0 clipWatchingClient;
	public static h0 openSubtitlesLoggingClient;
	private static h0 fiveMoviesClient;
	private static h0 fiveMoviesAgentClient;
	public static h0 premiumizeHttpClient;
	private static h0 m4uhdClient;
	public static h0 vttFilesClient;
	public static h0 openSubtitlesHttpClient;
	public static h0 passthroughHttpClient;
	public static h0 ipServerHttpClient;
	private static h0 fiveMoviesLoggedClient;
	public static h0 cinebHttpClient;
	private static h0 sezonlukdiziClient;
	private static h0 clipWatchingAgentClient;
	private static h0 hdmoClient;
	public static h0 morphTvHttpClient;

	public static MediaApi dynamicService;


	public static MediaApi getFiveMoviesAgentService() {
		if (fiveMoviesAgentService == null) {
			c0 fiveMoviesInterceptor = new c0() {
				@Override
				public n0 intercept(c0.a_2 chain) throws IOException {
					l0 request = chain.d();
					l0.a_2 requestBuilder = request.f()
													   .a("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36 OPR/73.0.3856.284");
					l0 newRequest = requestBuilder.a();
					return chain.a(newRequest);
				}
			};
			fiveMoviesAgentClient = new h0.b_2().a(fiveMoviesInterceptor).a();
			fiveMoviesAgentService = new u.b_2()
					.a("https://5movies.to")
					.a(p.a0.a.a_2.a())
					.a(h_2.b())
					.a(fiveMoviesAgentClient)
					.a()
					.a(MediaApi.class);
		}
		return fiveMoviesAgentService;
	}

	public static MediaApi getClipWatchingAgentService() {
		if (clipWatchingAgentService == null) {
			c0 clipWatchingInterceptor = new c0() {
				@Override
				public n0 intercept(c0.a_2 chain) throws IOException {
					l0 request = chain.d();
					l0.a_2 requestBuilder = request.f()
													   .a("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36");

					l0 newRequest = requestBuilder.a();
					return chain.a(newRequest);
				}
			};
			clipWatchingAgentClient = new h0.b_2().a(clipWatchingInterceptor).a();
			clipWatchingAgentService = new u.b_2()
					.a("https://clipwatching.com")
					.a(p.a0.b.c_2.a())
					.a(h_2.b())
					.a(clipWatchingAgentClient)
					.a()
					.a(MediaApi.class);
		}
		return clipWatchingAgentService;
	}


	public static MediaApi getAllDebridService() {

		if (allDebridService == null) {
			if (allDebridHttpClient == null) {
				m.u0.a_2 loggingInterceptor = new m.u0.a_2();
				loggingInterceptor
						.a(m.u0.a_2.a_3.BODY);

				allDebridHttpClient = new h0.b_2().a(loggingInterceptor).a();
			}
			allDebridService = new u.b_2()
					.a("https://api.alldebrid.com")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(allDebridHttpClient).a().a(MediaApi.class);
		}
		return allDebridService;
	}


	public static MediaApi getRealDebridService() {
		if (realDebridService == null) {
			if (realDebridHttpClient == null) {
				m.u0.a_2 loggingInterceptor = new m.u0.a_2();
				loggingInterceptor
						.a(m.u0.a_2.a_3.BODY);
				realDebridHttpClient = new h0.b_2().a(loggingInterceptor).a();
			}

			realDebridService = new u.b_2()
					.a("https://api.real-debrid.com")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(realDebridHttpClient).a().a(MediaApi.class);
		}
		return realDebridService;
	}


	public static MediaApi getIpServerService() {
		if (ipServerService == null) {
			if (ipServerHttpClient == null) {
				ipServerHttpClient = createDefaultHttpClient();
			}
			ipServerService = new u.b_2()
					.a("http://203.0.113.10")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(ipServerHttpClient).a().a(MediaApi.class);
		}
		return ipServerService;
	}


	public static MediaApi getOpenSubtitlesService() {
		if (openSubtitlesService == null) {
			if (openSubtitlesLoggingClient == null) {
				m.u0.a_2 loggingInterceptor = new m.u0.a_2();
				loggingInterceptor
						.a(m.u0.a_2.a_3.BODY);

				openSubtitlesLoggingClient = new h0.b_2().a(loggingInterceptor).a();
			}
			openSubtitlesService = new u.b_2()
					.a("https://rest.opensubtitles.org")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(openSubtitlesLoggingClient).a().a(MediaApi.class);
		}
		return openSubtitlesService;
	}

	public static MediaApi getMorphTvService() {
		if (morphTvService == null) {
			if (morphTvHttpClient == null) {
				 morphTvHttpClient = createDefaultHttpClient();
			}
			morphTvService = new u.b_2()
					.a("https://tele.morphtv.club")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(morphTvHttpClient).a().a(MediaApi.class);
		}
		return morphTvService;
	}

	public static h0 createDefaultHttpClient(){

		// API 19-21: client with TLS 1.2 forced on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			h0.b_2 builder = new h0.b_2()
					.a(true)
					.b(true)
					.c(true)
					.a((m.h_2) null)
					.b(15, TimeUnit.SECONDS)
					.e(15, TimeUnit.SECONDS)
					.d(15, TimeUnit.SECONDS);

			builder = enableTls12(builder);

			return builder.a();
		} else {
			m.u0.a_2 loggingInterceptor = new m.u0.a_2();
			loggingInterceptor
					.a(m.u0.a_2.a_3.BODY);
			return new h0.b_2().a(loggingInterceptor).a();
		}
	}

	public static MediaApi getCinebService() {
		if (cinebService == null) {
			if (cinebHttpClient == null) {
				c0 cinebInterceptor = new c0() {
					@Override
					public n0 intercept(c0.a_2 chain) throws IOException {
						return chain.a(chain.d());
					}
				};

				cinebHttpClient = new h0.b_2().a(cinebInterceptor).a();
			}
			cinebService = new u.b_2()
					.a("https://cineb.net")
					.a(p.a0.a.a_2.a())
					.a(h_2.b())
					.a(cinebHttpClient)
					.a()
					.a(MediaApi.class);
		}
		return cinebService;
	}


	public static MediaApi getSezonlukdiziService() {
		if (sezonlukdiziService == null) {

			c0 sezonlukdiziInterceptor = new c0() {
				@Override
				public n0 intercept(c0.a_2 chain) throws IOException {
					l0 request = chain.d();
					l0.a_2 requestBuilder = request.f()
													   .a("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36");

					l0 newRequest = requestBuilder.a();
					return chain.a(newRequest);
				}
			};

			sezonlukdiziClient = new h0.b_2().a(sezonlukdiziInterceptor).a();

			sezonlukdiziService = new u.b_2()
					.a("https://sezonlukdizi.vip")
					.a(p.a0.a.a_2.a())
					.a(h_2.b())
					.a(sezonlukdiziClient)
					.a()
					.a(MediaApi.class);
		}
		return sezonlukdiziService;
	}

	public static MediaApi getTeaTvServiceInstance() {
		if (teaTvService == null) {
			if (teaTvHttpClient == null) {
				teaTvHttpClient = createDefaultHttpClient();
			}
			teaTvService = new u.b_2()
					.a("https://teatv.xyz")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(teaTvHttpClient).a().a(MediaApi.class);
		}
		return teaTvService;
	}

	public static MediaApi getM4uhdService() {
		if (m4uhdService == null) {
			if (m4uhdClient == null) {
				c0 m4uhdInterceptor = new c0() {
					@Override
					public n0 intercept(c0.a_2 chain) throws IOException {
						l0 request = chain.d();
						l0.a_2 requestBuilder = request.f();
						String newCookies = "XSRF-TOKEN=XSRF_TOKEN_PLACEHOLDER; laravel_session=LARAVEL_SESSION_PLACEHOLDER;";
						requestBuilder.b("cookie", newCookies);
						l0 newRequest = requestBuilder.a();
						return chain.a(newRequest);
					}
				};

				m4uhdClient = new h0.b_2().a(m4uhdInterceptor).a();
			}
			m4uhdService = new u.b_2()
					.a("https://m4uhd.tv")
					.a(p.a0.b.c_2.a())
					.a(h_2.b()).a(m4uhdClient).a().a(MediaApi.class);
		}
		return m4uhdService;
	}

	public static MediaApi getOpenSubtitlesHttpService() {
		if (openSubtitlesHttpService == null) {
			if (openSubtitlesHttpClient == null) {
				c0 interceptor = new c0() {
					@Override
					public n0 intercept(c0.a_2 chain) throws IOException {
						return chain.a(chain.d());
					}
				};

				openSubtitlesHttpClient = new h0.b_2().a(interceptor).a();
			}
			openSubtitlesHttpService = new u.b_2()
					.a("http://rest.opensubtitles.org")
					.a(p.a0.a.a_2.a())
					.a(h_2.b())
					.a(openSubtitlesHttpClient)
					.a()
					.a(MediaApi.class);
		}
		return openSubtitlesHttpService;
	}

	public static MediaApi getPremiumizeService() {
		if (premiumizeService == null) {
			if (premiumizeHttpClient == null) {

				c0 interceptor = new c0() {
					@Override
					public n0 intercept(c0.a_2 chain) throws IOException {

						l0 originalRequest = chain.d();

						l0.a_2 builder =
								originalRequest.f()
										.b("User-Agent", "Teatv");

						l0 newRequest = builder.a(originalRequest.e(), originalRequest
								.a()).a();

						return chain.a(newRequest);

					}
				};

				premiumizeHttpClient = new h0.b_2().a(interceptor).a();
			}

			premiumizeService = new u.b_2()
					.a("https://www.premiumize.me")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(premiumizeHttpClient).a().a(MediaApi.class);
		}
		return premiumizeService;
	}


	public static MediaApi getClipWatchingService() {
		if (clipWatchingService == null) {
			if (clipWatchingClient == null) {
				c0 clipWatchingInterceptor = new c0() {
					@Override
					public n0 intercept(c0.a_2 chain) throws IOException {
						l0 request = chain.d();
						l0.a_2 requestBuilder = request.f()
														   .a("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 11_1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36");
						l0 newRequest = requestBuilder.a();
						return chain.a(newRequest);
					}
				};

				clipWatchingClient = new h0.b_2().a(clipWatchingInterceptor)
						.a(true)
						.a();
			}

			clipWatchingService = new u.b_2()
					.a("https://clipwatching.com")
					.a(p.a0.b.c_2.a())
					.a(h_2.b()).a(clipWatchingClient).a().a(MediaApi.class);
		}
		return clipWatchingService;
	}


	public static MediaApi getVttFilesService() {
		if (vttFilesService == null) {
			if (vttFilesClient == null) {
				c0 vttInterceptor = new c0() {
					@Override
					public n0 intercept(c0.a_2 chain) throws IOException {
						l0 request = chain.d();
						l0.a_2 requestBuilder = request.f();
						l0 newRequest = requestBuilder.a(request.e(), request
								.a()).a();
						return chain.a(newRequest);
					}
				};


				vttFilesClient = new h0.b_2().a(vttInterceptor).a();
			}

			vttFilesService = new u.b_2()
					.a("http://vttfiles.teatv.net")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(vttFilesClient).a().a(MediaApi.class);
		}
		return vttFilesService;
	}


	public static MediaApi getFiveMoviesService() {
		if (fiveMoviesService == null) {
			if (fiveMoviesClient == null) {
				m.u0.a_2 loggingInterceptor = new m.u0.a_2();
				loggingInterceptor
						.a(m.u0.a_2.a_3.BODY);
				fiveMoviesClient = new h0.b_2().a(loggingInterceptor).a();
			}
			fiveMoviesService = new u.b_2()
					.a("https://5movies.to")
					.a(h_2.b()).a(fiveMoviesClient).a().a(MediaApi.class);
		}
		return fiveMoviesService;
	}


	public static MediaApi getFiveMoviesLoggedService() {
		if (fiveMoviesLoggedService == null) {
			if (fiveMoviesLoggedService == null) {
				m.u0.a_2 loggingInterceptor = new m.u0.a_2();
				loggingInterceptor
						.a(m.u0.a_2.a_3.BODY);
				fiveMoviesLoggedClient = new h0.b_2().a(loggingInterceptor).a();
			}

			fiveMoviesLoggedService = new u.b_2()
					.a("https://5movies.to")
					.a(h_2.b()).a(fiveMoviesLoggedClient).a().a(MediaApi.class);
		}
		return fiveMoviesLoggedService;
	}

	public static MediaApi getHdmoService(Cookie cookie) {
		c0 cookieInterceptor = new c0() {
			@Override
			public n0 intercept(c0.a_2 chain) throws IOException {

				l0 originalRequest = chain.d();

				l0.a_2 builder =
						originalRequest.f();

				if(cookie != null){
					builder.a("cookie", cookie.getCookie());
					builder.a("user-agent", cookie.getUserAgent());
					builder.a(":authority", "hdmo.tv");
				}

				l0 newRequest = builder.a();

				return chain.a(newRequest);

			}
		};
		hdmoClient = new h0.b_2().a(cookieInterceptor).a();

		hdmoService = new u.b_2()
				.a("https://hdmo.tv")
				.a(p.a0.b.c_2.a())
				.a(h_2.b()).a(hdmoClient).a().a(MediaApi.class);

		return hdmoService;
	}

	public static MediaApi getTvdbService(Context context) {
		if (tvdbService == null) {
			if (tvdbHttpClient == null) {
				m.u0.a_2 loggingInterceptor = new m.u0.a_2();
				loggingInterceptor
						.a(m.u0.a_2.a_3.BODY);

				tvdbHttpClient = new h0.b_2().a(loggingInterceptor).a();
			}
			tvdbService = new u.b_2()
					.a("https://api.thetvdb.com")
					.a(p.a0.a.a_2.a())
					.a(h_2.b()).a(tvdbHttpClient).a().a(MediaApi.class);
		}
		return tvdbService;
	}

	public static h0.b_2 enableTls12(h0.b_2 client) {
		try {
			SSLContext sc = SSLContext.getInstance("TLSv1.2");
			sc.init(null, null, null);
			client.a(new TlsSocketFactory(sc.getSocketFactory()));

			q_2 cs = new q_2.a_2(q_2.h)
					.a(new q0[]{q0.TLS_1_2})
					.c();

			List<q_2> specs = new ArrayList<>();
			specs.add(cs);
			specs.add(q_2.i);
			specs.add(q_2.j);

			client.a(specs);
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
			tmdbService = new u.b_2()
					.a(httpConfig + "://api.themoviedb.org")
					.a(p.a0.a.a_2.a())
					.a(h_2.b())
					.a(tmdbHttpClient)
					.a()
					.a(MediaApi.class);

		}
		return tmdbService;
	}


	public static MediaApi getDynamicService(String url) {
		if (dynamicService == null) {
			if (passthroughHttpClient == null) {
				c0 passthroughInterceptor = new c0() {
					@Override
					public n0 intercept(c0.a_2 chain) throws IOException {
						return chain.a(chain.d());
					}
				};

				passthroughHttpClient = new h0.b_2().a(passthroughInterceptor).a();
			}
			dynamicService = new u.b_2()
					.a(url)
					.a(p.a0.a.a_2.a())
					.a(h_2.b())
					.a(passthroughHttpClient)
					.a()
					.a(MediaApi.class);
		}
		return dynamicService;
	}


}

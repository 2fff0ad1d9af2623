/*
 * Serves announcements, banners and three legal articles as RxJava streams that pair a locally
 * cached JSON copy with a network fetch. Each method builds a cache observable, which reads JSON
 * through CacheManager, parses it with Gson and falls back to an empty value. It also builds a
 * request observable, which calls ContentApi on the io scheduler, stores a good result as JSON
 * under the same key and then emits it. The two are joined with concat, so the cached value
 * reaches the subscriber before the network one. Failed reads become empty values, failed writes
 * still emit the fetched data, and failed fetches become either no emission or a marker article.
 */
package app.content;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import mo.gov.iam.setting.model.ArticleModel;
import mo.gov.iam.value.Announcement;
import mo.gov.iam.value.Banner;

import app.cache.CacheManager;
import app.network.ApiClient;
import app.network.ContentApi;

public final class ContentRepository {

    /**
     * With isCache false only the network list is emitted; with isCache true the cached list comes
     * first, then the network list, under the key cache_key_announcements.
     */
    public static Observable<List<Announcement>> getAnnouncements(boolean isCache) {
        Observable<List<Announcement>> request = ApiClient.getInstance().createDefaultService(ContentApi.class)
                .getAnnouncements().subscribeOn(Schedulers.io())
                .flatMap(new Function<List<Announcement>, ObservableSource<List<Announcement>>>() {
                    @Override
                    public ObservableSource<List<Announcement>> apply(final List<Announcement> announcements) throws Exception {
                        // An empty response clears the stored copy instead of writing an empty
                        // JSON array. The same empty list is emitted whether the removal succeeds
                        // or fails.
                        if (announcements.isEmpty()) {
                            return CacheManager.removeData("cache_key_announcements")
                                    .flatMap(new Function<Boolean, ObservableSource<List<Announcement>>>() {
                                        @Override
                                        public ObservableSource<List<Announcement>> apply(Boolean b) throws Exception {
                                            return Observable.just(announcements);
                                        }
                                    }).onErrorReturn(new Function<Throwable, List<Announcement>>() {
                                        @Override
                                        public List<Announcement> apply(Throwable throwable) throws Exception {
                                            return announcements;
                                        }
                                    });
                        }

                        // The fetched list is serialised and written before it is emitted, so the
                        // emission waits for the write. A write error is swallowed by
                        // onErrorReturn and the list is still emitted.
                        return CacheManager.writeData("cache_key_announcements", new Gson().toJson(announcements))
                                .flatMap(new Function<Boolean, ObservableSource<List<Announcement>>>() {
                                    @Override
                                    public ObservableSource<List<Announcement>> apply(Boolean b) throws Exception {
                                        return Observable.just(announcements);
                                    }
                                }).onErrorReturn(new Function<Throwable, List<Announcement>>() {
                                    @Override
                                    public List<Announcement> apply(Throwable throwable) throws Exception {
                                        return announcements;
                                    }
                                });
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends List<Announcement>>>() {
                    // Any failure upstream, including the API call itself, ends the request
                    // without a value instead of with an error. With isCache true the subscriber
                    // is then left with only the cached list.
                    @Override
                    public ObservableSource<? extends List<Announcement>> apply(Throwable throwable) throws Exception {
                        return Observable.empty();
                    }
                });

        // Skips the cache read entirely, so a caller asking for fresh data gets at most one
        // emission.
        if (!isCache) return request;

        Observable<List<Announcement>> cache = CacheManager.readData("cache_key_announcements")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<Announcement>>() {
                    @Override
                    public List<Announcement> apply(String json) throws Exception {
                        // Blank JSON, a null parse result or a parsed empty list all fall through
                        // to an empty list. A Gson parse exception goes to onErrorReturn and gives
                        // the same result, so the cache stage yields an empty list rather than
                        // failing.
                        if (!TextUtils.isEmpty(json)) {
                            List<Announcement> cacheAnns = new Gson().fromJson(
                                    json, new TypeToken<List<Announcement>>() {
                                    }.getType());
                            if (null != cacheAnns && !cacheAnns.isEmpty()) {
                                return cacheAnns;
                            }
                        }
                        // Empty list.
                        return new ArrayList<>();
                    }
                }).onErrorReturn(new Function<Throwable, List<Announcement>>() {
                    @Override
                    public List<Announcement> apply(Throwable throwable) throws Exception {
                        // Empty list.
                        return new ArrayList<>();
                    }
                });

        // concat subscribes to the request only after the cache stage completes. For example, with
        // two stored announcements and a network response of three, the subscriber receives the
        // list of two and then the list of three; on a network error it receives only the two.
        return Observable.concat(cache, request);
    }


    /**
     * Same cache-then-network flow as getAnnouncements, for Banner lists under the key
     * cache_key_banners, including the isCache switch and silent completion on fetch failure.
     */
    public static Observable<List<Banner>> getBanners(boolean isCache) {
        Observable<List<Banner>> request = ApiClient.getInstance().createDefaultService(ContentApi.class)
                .getBanners().subscribeOn(Schedulers.io())
                .flatMap(new Function<List<Banner>, ObservableSource<List<Banner>>>() {
                    @Override
                    public ObservableSource<List<Banner>> apply(final List<Banner> banners) throws Exception {
                        // An empty banner response removes the stored banners rather than caching
                        // an empty list, and the empty list is emitted even if removal fails.
                        if (banners.isEmpty()) {
                            return CacheManager.removeData("cache_key_banners")
                                    .flatMap(new Function<Boolean, ObservableSource<List<Banner>>>() {
                                        @Override
                                        public ObservableSource<List<Banner>> apply(Boolean b) throws Exception {
                                            return Observable.just(banners);
                                        }
                                    }).onErrorReturn(new Function<Throwable, List<Banner>>() {
                                        @Override
                                        public List<Banner> apply(Throwable throwable) throws Exception {
                                            return banners;
                                        }
                                    });
                        }

                        return CacheManager.writeData("cache_key_banners", new Gson().toJson(banners))
                                .flatMap(new Function<Boolean, ObservableSource<List<Banner>>>() {
                                    @Override
                                    public ObservableSource<List<Banner>> apply(Boolean b) throws Exception {
                                        return Observable.just(banners);
                                    }
                                }).onErrorReturn(new Function<Throwable, List<Banner>>() {
                                    @Override
                                    public List<Banner> apply(Throwable throwable) throws Exception {
                                        return banners;
                                    }
                                });
                    }
                }).onErrorResumeNext(new Function<Throwable, ObservableSource<? extends List<Banner>>>() {
                    @Override
                    public ObservableSource<? extends List<Banner>> apply(Throwable throwable) throws Exception {
                        return Observable.empty();
                    }
                });

        // Without the cache flag the caller gets only the network result, or nothing if the fetch
        // fails.
        if (!isCache) return request;

        Observable<List<Banner>> cache = CacheManager.readData("cache_key_banners")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, List<Banner>>() {
                    @Override
                    public List<Banner> apply(String json) throws Exception {
                        if (!TextUtils.isEmpty(json)) {
                            List<Banner> cacheBanners = new Gson().fromJson(
                                    json, new TypeToken<List<Banner>>() {
                                    }.getType());
                            if (null != cacheBanners && !cacheBanners.isEmpty()) {
                                return cacheBanners;
                            }
                        }
                        // Empty list.
                        return new ArrayList<>();
                    }
                }).onErrorReturn(new Function<Throwable, List<Banner>>() {
                    @Override
                    public List<Banner> apply(Throwable throwable) throws Exception {
                        // Empty list.
                        return new ArrayList<>();
                    }
                });

        // Cached banners, or an empty list, arrive first; the network banners follow only if the
        // fetch succeeded.
        return Observable.concat(cache, request);
    }


    /**
     * Unlike the list methods there is no cache switch: the cached privacy article is always
     * requested first, then the network copy fetched with the code PRIVACY.
     */
    public static Observable<ArticleModel> getPrivacy() {
        Observable<ArticleModel> cache = CacheManager.readData("cache_key_privacy")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, ArticleModel>() {
                    @Override
                    public ArticleModel apply(String json) throws Exception {
                        // With nothing stored the subscriber gets a blank ArticleModel rather than
                        // no value. RxJava 2 treats a null from map as an error, so a JSON literal
                        // null also ends in the blank model via onErrorReturn.
                        if (!TextUtils.isEmpty(json)) {
                            ArticleModel cacheModel = new Gson().fromJson(json, ArticleModel.class);
                            return cacheModel;
                        }
                        return new ArticleModel();
                    }
                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                    @Override
                    public ArticleModel apply(Throwable throwable) throws Exception {
                        return new ArticleModel();
                    }
                });

        Observable<ArticleModel> request = ApiClient.getInstance().createDefaultService(ContentApi.class)
                .getArticle("PRIVACY")
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ArticleModel, ObservableSource<ArticleModel>>() {
                    @Override
                    public ObservableSource<ArticleModel> apply(final ArticleModel article) throws Exception {
                        // The response is accepted only if its code equals PRIVACY; a null code
                        // also fails this check. A rejected article is replaced by a marker with
                        // id "-1" and is not written, so the previously cached copy stays in
                        // place.
                        if (!TextUtils.equals(article.getCode(), "PRIVACY")) {
                            ArticleModel invalidEmpty = new ArticleModel();
                            invalidEmpty.setId("-1");
                            return Observable.just(invalidEmpty);
                        }

                        // A valid article is stored as JSON before being emitted. If the write
                        // fails, the article is still emitted.
                        return CacheManager.writeData("cache_key_privacy", new Gson().toJson(article))
                                .flatMap(new Function<Boolean, ObservableSource<ArticleModel>>() {
                                    @Override
                                    public ObservableSource<ArticleModel> apply(Boolean b) throws Exception {
                                        return Observable.just(article);
                                    }
                                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                                    @Override
                                    public ArticleModel apply(Throwable throwable) throws Exception {
                                        return article;
                                    }
                                });
                    }
                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                    // A failed fetch yields the same id "-1" marker instead of ending silently, so
                    // subscribers tell failure apart from real content by that id.
                    @Override
                    public ArticleModel apply(Throwable throwable) throws Exception {
                        ArticleModel invalidEmpty = new ArticleModel();
                        invalidEmpty.setId("-1");
                        return invalidEmpty;
                    }
                });

        // The subscriber sees the cached article (blank if none) followed by either the fetched
        // article or the "-1" marker.
        return Observable.concat(cache, request);
    }



    public static Observable<ArticleModel> getCopyright() {
        Observable<ArticleModel> cache = CacheManager.readData("cache_key_copyright")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, ArticleModel>() {
                    @Override
                    public ArticleModel apply(String json) throws Exception {
                        if (!TextUtils.isEmpty(json)) {
                            ArticleModel cacheModel = new Gson().fromJson(json, ArticleModel.class);
                            return cacheModel;
                        }
                        return new ArticleModel();
                    }
                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                    @Override
                    public ArticleModel apply(Throwable throwable) throws Exception {
                        return new ArticleModel();
                    }
                });

        Observable<ArticleModel> request = ApiClient.getInstance().createDefaultService(ContentApi.class)
                .getArticle("COPYRIGHT")
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ArticleModel, ObservableSource<ArticleModel>>() {
                    @Override
                    public ObservableSource<ArticleModel> apply(final ArticleModel article) throws Exception {
                        if (!TextUtils.equals(article.getCode(), "COPYRIGHT")) {
                            ArticleModel invalidEmpty = new ArticleModel();
                            invalidEmpty.setId("-1");
                            return Observable.just(invalidEmpty);
                        }

                        return CacheManager.writeData("cache_key_copyright", new Gson().toJson(article))
                                .flatMap(new Function<Boolean, ObservableSource<ArticleModel>>() {
                                    @Override
                                    public ObservableSource<ArticleModel> apply(Boolean b) throws Exception {
                                        return Observable.just(article);
                                    }
                                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                                    @Override
                                    public ArticleModel apply(Throwable throwable) throws Exception {
                                        return article;
                                    }
                                });
                    }
                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                    @Override
                    public ArticleModel apply(Throwable throwable) throws Exception {
                        ArticleModel invalidEmpty = new ArticleModel();
                        invalidEmpty.setId("-1");
                        return invalidEmpty;
                    }
                });

        return Observable.concat(cache, request);
    }


    /**
     * Same flow as getPrivacy, using the article code DISCLAIMER and the key cache_key_disclaimer.
     */
    public static Observable<ArticleModel> getDisclaimer() {
        Observable<ArticleModel> cache = CacheManager.readData("cache_key_disclaimer")
                .subscribeOn(Schedulers.io())
                .map(new Function<String, ArticleModel>() {
                    @Override
                    public ArticleModel apply(String json) throws Exception {
                        if (!TextUtils.isEmpty(json)) {
                            ArticleModel cacheModel = new Gson().fromJson(json, ArticleModel.class);
                            return cacheModel;
                        }
                        return new ArticleModel();
                    }
                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                    @Override
                    public ArticleModel apply(Throwable throwable) throws Exception {
                        return new ArticleModel();
                    }
                });

        Observable<ArticleModel> request = ApiClient.getInstance().createDefaultService(ContentApi.class)
                .getArticle("DISCLAIMER")
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ArticleModel, ObservableSource<ArticleModel>>() {
                    @Override
                    public ObservableSource<ArticleModel> apply(final ArticleModel article) throws Exception {
                        // A mismatched or missing code yields the "-1" marker, which is not
                        // cached.
                        if (!TextUtils.equals(article.getCode(), "DISCLAIMER")) {
                            ArticleModel invalidEmpty = new ArticleModel();
                            invalidEmpty.setId("-1");
                            return Observable.just(invalidEmpty);
                        }

                        return CacheManager.writeData("cache_key_disclaimer", new Gson().toJson(article))
                                .flatMap(new Function<Boolean, ObservableSource<ArticleModel>>() {
                                    @Override
                                    public ObservableSource<ArticleModel> apply(Boolean b) throws Exception {
                                        return Observable.just(article);
                                    }
                                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                                    @Override
                                    public ArticleModel apply(Throwable throwable) throws Exception {
                                        return article;
                                    }
                                });
                    }
                }).onErrorReturn(new Function<Throwable, ArticleModel>() {
                    @Override
                    public ArticleModel apply(Throwable throwable) throws Exception {
                        ArticleModel invalidEmpty = new ArticleModel();
                        invalidEmpty.setId("-1");
                        return invalidEmpty;
                    }
                });

        // Emits the cached disclaimer, blank if absent, then the fetched article or the marker.
        return Observable.concat(cache, request);
    }
}

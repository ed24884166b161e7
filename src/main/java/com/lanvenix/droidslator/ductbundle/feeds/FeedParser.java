/*
 * Fetches JSON feeds on worker threads and collects the rows in shared static lists. Each method
 * builds a URL from the paging fields, loads it through JsonUtil, ServerHandler or an Apache
 * HttpClient POST, and fills its list. It then sends an empty message to mLearningHandler, which
 * calls mDelegate.didFinishedFeeding on the handler's thread. Every call that takes a delegate
 * overwrites mDelegate, so the latest caller receives every later notification. Most failures
 * surface only as a toast posted through mHandler, and feedProfile answers through its own
 * listener instead.
 */
package com.lanvenix.droidslator.ductbundle.feeds;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.OnProfileServiceListener;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;
import com.lanvenix.util.CMUIUtility;
import com.lanvenix.util.JsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedParser {

    public static final int STATUS_FEEDS_FAILED = -1;

    /**
     * Holds the thread last started by the methods that assign it. feedSearchTop20 hands the
     * previous value, possibly null, to the loading dialog before replacing it. feedGuidelines,
     * feedLearning and feedLearningOffline use local threads and leave it untouched.
     */
    private static Thread mThread;
    /**
     * Set by each feed call that takes a delegate and read later on the handler's thread, so with
     * overlapping calls every result goes to whichever delegate was set last.
     */
    protected static FeedParserCallBack mDelegate;
    /**
     * Created during class initialization, so it posts to the looper of the thread that first
     * loads FeedParser; toasts, dialog hides and feedProfile results run there.
     */
    private static Handler mHandler = new Handler();

    /**
     * Not initialized here; feedQuotes clears and appends to it, so a list must be assigned before
     * the first feedQuotes call.
     */
    public static ArrayList<JSONObject> quotesBeanList;
    /**
     * Replaced wholesale by feedSearchTop20; after a failed fetch it keeps its previous value.
     */
    public static ArrayList<JSONObject> searchTop20BeanList;
    /**
     * Shared by feedLearning and feedGuidelines, which only append, and by feedLearningOffline,
     * which replaces the list object. Nothing in this class clears it, so a fresh listing needs it
     * emptied before page 1 is loaded.
     */
    public static ArrayList<JSONObject> learningBeanList = new ArrayList<JSONObject>();
    public static ArrayList<JSONObject> quotesCommentBeanList = new ArrayList<JSONObject>();
    /**
     * feediBookmark appends to it and searchiBookmark replaces it. A search therefore discards
     * earlier pages, and later feediBookmark calls append to the search results.
     */
    public static ArrayList<JSONObject> iBookmarkBeanList = new ArrayList<JSONObject>();
    public static ArrayList<JSONObject> shortNewsBeanList = new ArrayList<JSONObject>();

    /**
     * Page size and page number go into each query string. These methods read the page numbers but
     * never advance them, and they only ever clear the isCanLoad flags, which happens once a page
     * returns fewer rows than the page size.
     */
    public static int sizePerPageLearning = 30;
    public static int pageLearning = 1;
    public static boolean isCanLoadLearning = true;
    public static int sizePerPageBookmark = 15;
    public static int pageBookmark = 1;
    public static boolean isCanLoadBookmark = true;
    public static int sizePerPageQuotes = 10;
    public static int pageQuotes = 1;
    public static boolean isCanLoadQuotes = true;
    public static int allTaskCount = 0;

    // Forwards the feed result codes posted by the worker threads to the delegate on the main thread
    public static Handler mLearningHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what arrives as a GlobalVariable.TYPE_ constant (or the literal 8 from
            // feedLearningOffline). A constant reaches the delegate only when it equals its
            // literal case here; any other value falls to default and is dropped. mDelegate must
            // be set before the message is handled.
            switch (msg.what) {
                case 6: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_SEARCH_TOP20);
                }
                break;
                case 4: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_LEARNING);
                }
                break;

                case 5: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_LEARNING_OFFLINE);
                }
                break;
                case 8: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_LEARNING_OFFLINE_ERROR);
                }
                break;
                case 2: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_QUOTES);
                }
                break;
                case 3: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_QUOTES_COMMENT);
                }
                break;

                case 7: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_QUOTES_SEND_COMMENT);
                }
                break;

                case 1: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_BOOKMARK);
                }
                break;
                case 9: {
                    mDelegate.didFinishedFeeding(GlobalVariable.TYPE_GUIDELINES);
                }
                break;

                default:
                    break;
            }
        }
    };


    /**
     * Loads one quotes page. searchTag is appended unencoded after the page number, so it must be
     * empty or a ready '&key=value' fragment; for example, size 10 and page 1 give
     * "...&sizePerPage=10&page=1" plus searchTag. The delegate is notified only on success: a
     * failure shows a toast and sends no message, unlike the other methods that notify mDelegate.
     */
    public static void feedQuotes(final boolean isOffline, final Activity _context, FeedParserCallBack _delegate, final String searchTag) {
        mDelegate = _delegate;
        mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    final String url = GlobalVariable.URL_Quotes_FEED + "&sizePerPage=" + sizePerPageQuotes + "&page=" + pageQuotes + searchTag;
                    Log.i("FEEDS", "url: " + url);
                    ArrayList<JSONObject> arrayList = JsonUtil.getContentV2(isOffline, url, GlobalVariable.getDroidQgetExternalStorageDirectory(_context) + "/droidslator", "/quoteFeedBackup.txt");
                    // Page 1 clears the list before appending, so a new first page replaces
                    // earlier results while later pages accumulate. The clear runs only after the
                    // fetch succeeded, so a failed load leaves the old list.
                    if (pageQuotes == 1)
                        quotesBeanList.clear();
                    // refresh the local backup from the server in the background
                    new Thread(new Runnable() {
                        public void run() {
                            // Only in offline mode is the feed fetched again with isOffline false,
                            // rewriting the same backup file name without delaying the reply; any
                            // error there is swallowed.
                            if (isOffline) {
                                try {
                                    JsonUtil.getContentV2(false, url, GlobalVariable.DB_PATH + "/droidslator", "/quoteFeedBackup.txt");
                                } catch (Exception e) {
                                }

                            }
                        }
                    }).start();
                    // Example: asking for 10 rows and receiving 7 marks this as the last page, so
                    // isCanLoadQuotes becomes false and stays false until it is reset elsewhere.
                    if (arrayList.size() < FeedParser.sizePerPageQuotes) {
                        FeedParser.isCanLoadQuotes = false;
                    }
                    for (JSONObject jsonObject : arrayList) {
                        quotesBeanList.add(jsonObject);
                    }
                    mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_QUOTES);

                } catch (final Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        });
        mThread.start();
    }


    /**
     * Replaces the comment list with the comments for article _id, which is appended to the URL
     * unencoded. The list is cleared only after the fetch returns, so on failure it keeps the
     * previous comments, yet TYPE_QUOTES_COMMENT is still sent and the loading dialog is hidden on
     * both paths.
     */
    public static void feedQuotesComment(final String _id, final Activity _context, FeedParserCallBack _delegate) {
        mDelegate = _delegate;
        mThread = new Thread(new Runnable() {
            public void run() {
                try {

                    String url = GlobalVariable.URL_Quotes_Comment_FEED + "&article_id=" + _id;
                    ArrayList<JSONObject> arrayList = JsonUtil.getContent(url);
                    quotesCommentBeanList.clear();
                    for (JSONObject jsonObject : arrayList) {
                        quotesCommentBeanList.add(jsonObject);
                    }
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_QUOTES_COMMENT);
                mHandler.post(new Runnable() {
                    public void run() {
                        CMUIUtility.hideLoadingDialog(_context);
                    }
                });
            }

        });
        mThread.start();
    }

    /**
     * Posts a comment as a UTF-8 form along with the stored FB_NAME_KEY and FB_ID_KEY preferences,
     * then replaces quotesCommentBeanList with the JSON array the server returns.
     * TYPE_QUOTES_SEND_COMMENT is sent and the loading dialog hidden whether or not the request
     * succeeded.
     */
    public static void sendQuotesComment(final String _id, final String _comment, final String _type, final String _appID, final Activity _context, FeedParserCallBack _delegate) {
        mDelegate = _delegate;
        mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String name = GlobalVariable.getPrefData("FB_NAME_KEY", _context);
                    String facebookID = GlobalVariable.getPrefData("FB_ID_KEY", _context);

                    HttpClient client = new DefaultHttpClient();
                    String url = GlobalVariable.URL_Quotes_Send_Comment;
                    HttpPost post = new HttpPost(url);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("article_id", _id));
                    nameValuePairs.add(new BasicNameValuePair("fbUserID", facebookID));
                    nameValuePairs.add(new BasicNameValuePair("alias", name));
                    nameValuePairs.add(new BasicNameValuePair("comment", _comment));
                    nameValuePairs.add(new BasicNameValuePair("type", _type));
                    nameValuePairs.add(new BasicNameValuePair("app_id", _appID));
                    nameValuePairs.add(new BasicNameValuePair("push_token", "5552"));

                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = client.execute(post);
                    quotesCommentBeanList.clear();
                    String responseInfo = ServerHandler.loadContent(response);
                    // A body that is not a JSON array of objects throws here, after the clear, so
                    // the list can end up empty or partly filled before the toast appears.
                    JSONArray jsonArray = new JSONArray(responseInfo);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        quotesCommentBeanList.add(jsonObject);
                    }
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_QUOTES_SEND_COMMENT);
                mHandler.post(new Runnable() {
                    public void run() {
                        CMUIUtility.hideLoadingDialog(_context);
                    }
                });
            }

        });
        mThread.start();
    }


    /**
     * Appends one guidelines page to learningBeanList using the learning page counter and can-load
     * flag, so guidelines and learning items share one list and one paging state. The fetch always
     * passes isOffline false, and TYPE_GUIDELINES is sent even after a failure.
     */
    public static void feedGuidelines(final Activity _context, FeedParserCallBack _delegate, boolean _isLoadMore) {
        mDelegate = _delegate;
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String url = GlobalVariable.URL_GUIDELINES_FEED + "&sizePerPage=" + sizePerPageLearning + "&page=" + pageLearning;
                    ArrayList<JSONObject> arrayList = JsonUtil.getContentV2(false, url, GlobalVariable.DB_PATH + "/droidslator", "/guidelinesFeedBackup.txt");
                    for (JSONObject jsonObject : arrayList) {
                        learningBeanList.add(jsonObject);
                    }
                    if (arrayList.size() < FeedParser.sizePerPageLearning) {
                        FeedParser.isCanLoadLearning = false;
                    }
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_GUIDELINES);
            }

        });
        thread.start();
    }


    /**
     * Appends one learning page to learningBeanList without clearing it; searchTag is appended
     * raw, as in feedQuotes. TYPE_LEARNING is sent whether or not the load succeeded, so the
     * message alone does not tell a failure from an empty page.
     */
    public static void feedLearning(final boolean isOffline, final Activity _context, FeedParserCallBack _delegate, boolean _isLoadMore, final String searchTag) {
        mDelegate = _delegate;
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    final String url = GlobalVariable.URL_LEARNING_FEED + "&sizePerPage=" + sizePerPageLearning + "&page=" + pageLearning + searchTag;
                    ArrayList<JSONObject> arrayList = JsonUtil.getContentV2(isOffline, url, GlobalVariable.DB_PATH + "/droidslator", "/learningFeedBackup.txt");
                    for (JSONObject jsonObject : arrayList) {
                        learningBeanList.add(jsonObject);
                    }
                    if (arrayList.size() < FeedParser.sizePerPageLearning) {
                        FeedParser.isCanLoadLearning = false;
                    }
                    // refresh the local backup from the server in the background
                    new Thread(new Runnable() {
                        public void run() {
                            // The backup refresh starts only after a successful load and only in
                            // offline mode; its errors are ignored.
                            if (isOffline) {
                                try {
                                    JsonUtil.getContentV2(false, url, GlobalVariable.DB_PATH + "/droidslator", "/learningFeedBackup.txt");
                                } catch (Exception e) {
                                }

                            }

                        }
                    }).start();
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_LEARNING);
            }

        });
        thread.start();
    }

    /**
     * Replaces learningBeanList with JsonUtil.getContentOffline(), with no URL built here. Success
     * sends TYPE_LEARNING_OFFLINE and failure sends 8, which mLearningHandler maps to
     * TYPE_LEARNING_OFFLINE_ERROR. No toast is shown, and context is not used.
     */
    public static void feedLearningOffline(final Context context, FeedParserCallBack _delegate) {
        mDelegate = _delegate;
        final Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    learningBeanList = JsonUtil.getContentOffline();
                    mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_LEARNING_OFFLINE);
                } catch (final Exception e) {
                    mLearningHandler.sendEmptyMessage(8);
                }
            }

        });
        thread.start();
    }


    /**
     * Appends one bookmark page chosen by _status. "Paid" queries a fixed endpoint by email, while
     * "All" and every other value go through getContentV2 with a backup file named after _status,
     * e.g. "/ibookmarkFeedBackup_All.txt". A null _status throws on the first equals and ends in
     * the toast. TYPE_BOOKMARK is sent after success or failure.
     */
    public static void feediBookmark(final String fbEmail, final boolean isOffline, final Activity _context, FeedParserCallBack _delegate, final String _status) {
        mDelegate = _delegate;
        mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String url = "";
                    if (_status.equals("All")) {
                        url = GlobalVariable.URL_IBOOKMARK_FEED;
                        // This branch never updates isCanLoadBookmark, so only the final branch
                        // stops paging on a short page.
                        iBookmarkBeanList.addAll(JsonUtil.getContentV2(isOffline, url + "&sizePerPage=" + sizePerPageBookmark + "&page=" + pageBookmark, GlobalVariable.DB_PATH + "/droidslator", "/ibookmarkFeedBackup_" + _status + ".txt"));
                    } else if (_status.equals("Paid")) {
                        // String.valueOf turns a null email into the text "null" before encoding.
                        // This branch sends size= rather than sizePerPage= and never clears
                        // isCanLoadBookmark.
                        url = "http://dict-service.example/ibookmarkList.php?email=" + URLEncoder.encode(String.valueOf(fbEmail), "UTF-8") + "&type=paid";
                        String info = ServerHandler.loadInfo(url + "&size=" + sizePerPageBookmark + "&page=" + pageBookmark);
                        JSONObject jsonObject = new JSONObject(info);
                        JSONArray jsonArray = jsonObject.getJSONArray("bookmark");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                            // Copies bookmark_title and bookmark_thumbnail into title and
                            // thumbnail so that readers of the list can use those keys for these
                            // rows too. A row missing either key throws and ends the loop, keeping
                            // the rows already added.
                            jsonObject2.put("title", jsonObject2.getString("bookmark_title"));
                            jsonObject2.put("thumbnail", jsonObject2.getString("bookmark_thumbnail"));
                            iBookmarkBeanList.add(jsonObject2);
                        }
                    } else {
                        // Any status other than "All" or "Paid" requests the Free filter, though
                        // its backup file is still named after the given _status.
                        url = GlobalVariable.URL_IBOOKMARK_FEED + "&status=Free";
                        url += "&sizePerPage=" + sizePerPageBookmark + "&page=" + pageBookmark;
                        ArrayList<JSONObject> arrayList = JsonUtil.getContentV2(isOffline, url, GlobalVariable.DB_PATH + "/droidslator", "/ibookmarkFeedBackup_" + _status + ".txt");

                        for (JSONObject jsonObject : arrayList) {
                            iBookmarkBeanList.add(jsonObject);
                        }

                        if (arrayList.size() < FeedParser.sizePerPageBookmark) {
                            FeedParser.isCanLoadBookmark = false;
                        }
                    }

                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_BOOKMARK);
            }

        });
        mThread.start();
    }


    /**
     * Runs a keyword search with no paging values and replaces iBookmarkBeanList with the result
     * instead of appending. TYPE_BOOKMARK is sent either way, and a failed search keeps the old
     * list.
     */
    public static void searchiBookmark(final boolean isOffline, final Activity _context, FeedParserCallBack _delegate, final String _status, final String keyword) {
        mDelegate = _delegate;
        mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    String url = "";
                    // A _status other than "All", "Paid" or "Free" leaves url empty, so the
                    // request becomes just "&keyword=...".
                    if (_status.equals("All")) {
                        url = GlobalVariable.URL_IBOOKMARK_FEED;
                    } else if (_status.equals("Paid")) {
                        url = GlobalVariable.URL_IBOOKMARK_FEED + "&status=Paid";
                    } else if (_status.equals("Free")) {
                        url = GlobalVariable.URL_IBOOKMARK_FEED + "&status=Free";
                    }
                    // The keyword is URL-encoded as UTF-8; a null keyword becomes the text "null"
                    // through String.valueOf.
                    ArrayList<JSONObject> arrayList = JsonUtil.getContentV2(isOffline, url + "&keyword=" + URLEncoder.encode(String.valueOf(keyword), "UTF-8"), GlobalVariable.DB_PATH + "/droidslator", "/ibookmarkFeedBackup_" + _status + ".txt");
                    iBookmarkBeanList = arrayList;
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_BOOKMARK);
            }

        });
        mThread.start();
    }


    /**
     * Posts the stored FB_ID_KEY to the profile endpoint and hands the parsed JSON object to
     * _delegate on mHandler's thread. Without a stored id no request is made, and the listener
     * still receives null, the same value it gets when the request or parsing fails. This method
     * leaves mDelegate untouched and sends no mLearningHandler message.
     */
    public static void feedProfile(final Activity _context, final OnProfileServiceListener _delegate) {
        mThread = new Thread(new Runnable() {
            // Stays null unless a response was parsed; the posted Runnable reads it after run()
            // has assigned it.
            private JSONObject json;

            public void run() {
                try {
                    String fbId = GlobalVariable.getPrefData("FB_ID_KEY", _context);

                    if (fbId != null && !fbId.equals("")) {
                        HttpClient client = new DefaultHttpClient();
                        String url = "https://messaging.example/pro/CMMessaging/my_class/general_info.php";
                        HttpPost post = new HttpPost(url);

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(new BasicNameValuePair("fbUserID", fbId));

                        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                        HttpResponse response = client.execute(post);

                        String info = ServerHandler.loadContent(response);

                        json = new JSONObject(info);
                    }

                    mHandler.post(new Runnable() {
                        public void run() {
                            _delegate.onReceivedResult(json);
                        }
                    });

                } catch (final Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        public void run() {
                            _delegate.onReceivedResult(null);
                        }
                    });
                }
            }
        });
        mThread.start();
    }


    /**
     * Shows the loading dialog, passing the thread from the previous call (null if none ran yet),
     * then replaces searchTop20BeanList with the fetched rows. TYPE_SEARCH_TOP20 is sent and the
     * dialog is hidden on success and failure alike. On failure the list keeps its previous
     * contents, which are still null before the first success.
     */
    public static void feedSearchTop20(final Activity _context, FeedParserCallBack _delegate) {
        CMUIUtility.showLoadingDialogDismiss(_context, mThread);
        mDelegate = _delegate;
        mThread = new Thread(new Runnable() {
            public void run() {
                try {
                    searchTop20BeanList = JsonUtil.getContent(GlobalVariable.URL_SEARCH_TOP20_FEED);
                } catch (final Exception e) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(_context, "No Internet Connection", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                mLearningHandler.sendEmptyMessage(GlobalVariable.TYPE_SEARCH_TOP20);
                mHandler.post(new Runnable() {
                    public void run() {
                        CMUIUtility.hideLoadingDialog(_context);
                    }
                });
            }

        });
        mThread.start();
    }

}

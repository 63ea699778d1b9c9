/*
 * A keyboard panel that searches phrases on a remote service and shows the results in pages.
 * setSearchView normalizes the text, starts a fresh search and calls loadPage. loadPage starts a
 * worker thread that runs requestPage, which picks an endpoint from the init data, sends a signed
 * POST and posts the result back to the UI thread. handleResponse then decrypts and parses the
 * reply and appends the flattened items to the adapter. The loading flag allows one request at a
 * time, and requestId lets any reset or new search discard replies that are still in flight.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solravex.imemodule.R;
import com.solravex.imemodule.application.ImeSdkApplication;
import com.solravex.imemodule.data.theme.ThemeColorConfig;
import com.solravex.imemodule.data.theme.ThemeManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class SearchPanel extends KeyboardHeightView {
    /**
     * Fallback config keys, tried in this order when keyboard_search_url is unusable. Only the
     * scheme, host and non-default port of the first usable URL are kept, and a fixed search path
     * is appended to them.
     */
    public static final String[] searchUrlKeys = new String[]{"ai_domain", "ai_domian", "search_url", "key_ai_url", "ai_url", "prologue_url"};
    public View resultView;
    public View guideView;
    /**
     * The last page answered with HTTP 200. It is reset to 1 by every reset or new search.
     */
    public int currentPage = 1;
    public SearchResultAdapter adapter;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView progressText;
    public GradientDrawable background;
    public String keyword;
    /**
     * Parsed here from cached preferences, but requestPage replaces it with
     * ImeSdkApplication.getInitData() on every request.
     */
    public JSONObject initData;
    /**
     * Set just before a worker starts and cleared in handleResponse or by a reset, so loadPage
     * never runs two requests at once.
     */
    public boolean loading = false;
    /**
     * A generation counter. Each reset or new search increments it, and handleResponse drops any
     * reply tagged with an older value.
     */
    public int requestId = 0;
    public final Context context;

    public SearchPanel(Context context, InputView inputView) {
        super(context, inputView);
        // The field must be set before initViews, which reads it.
        this.context = context;
        this.initViews();
    }

    /**
     * Inflates the result and guide views into this panel and styles the background drawable. Any
     * exception is printed and swallowed, so fields assigned after the failing step stay null.
     */
    public final void initViews() {
        try {
            ThemeManager.getInstance();
            String caches = context.getSharedPreferences("data", 0).getString("value", null);
            initData = JSONObject.parseObject(caches);
            resultView = LayoutInflater.from(context).inflate(R.layout.search_main_layout, null,false);
            recyclerView = resultView.findViewById(R.id.searchRecyclerView);
            progressBar = resultView.findViewById(R.id.searchProgressBar);
            progressText = resultView.findViewById(R.id.searchProgressText);
            this.initAdapter();
            background = new GradientDrawable();
            ThemeColorConfig config = ThemeManager.themeColorConfig;
            // Only a floating background gets the theme color and rounded corners; otherwise the
            // drawable is left unstyled.
            if (config.background_float.getValue()) {
                // The theme radius is an integer and is widened to float for setCornerRadius.
                float cornerRadius = config.menu_key_radius.getValue().intValue();
                background.setColor(ThemeManager.getInstance().getColorResult());
                background.setShape(GradientDrawable.RECTANGLE);
                background.setCornerRadius(cornerRadius);
            }
            ViewParent resultParent = resultView.getParent();
            if (resultParent != null) {
                ((ViewGroup)resultParent).removeView(resultView);
            }

            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            this.addView(resultView, new ConstraintLayout.LayoutParams(-1, -2));
            // Both views start hidden; setSearchView makes the result view visible.
            resultView.setVisibility(View.GONE);
            guideView = LayoutInflater.from(context).inflate(R.layout.search_guide_layout, null,false);
            ViewParent guideParent = guideView.getParent();
            if (guideParent != null) {
                ((ViewGroup)guideParent).removeView(guideView);
            }

            this.addView(guideView, new ConstraintLayout.LayoutParams(-1, -2));
            guideView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after recyclerView is looked up. It stores inputView in the static activeHost field
     * of SearchResultAdapter, which every adapter instance shares.
     */
    public final void initAdapter() {
        adapter = new SearchResultAdapter();
        SearchResultAdapter.activeHost = inputView;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addOnScrollListener(new SearchScrollListener(this));
    }

    public MenuMode getMenuMode() {
        return MenuMode.Search;
    }

    /**
     * Incrementing requestId first makes any reply still in flight get ignored. The method then
     * clears the list, hides all views and asks inputView to leave the panel.
     */
    public final void resetSearch() {
        requestId++;
        loading = false;
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        adapter.items.clear();
        adapter.notifyDataSetChanged();
        adapter.enabled = true;
        adapter.enabled = true;
        keyword = "";
        currentPage = 1;
        resultView.setVisibility(View.GONE);
        guideView.setVisibility(View.GONE);
        inputView.exitPanel(false, false);
    }

    /**
     * A null value becomes "", and other values are trimmed and cut to 40 characters. For example,
     * "  tea  " becomes "tea", and a 50-character text keeps its first 40 characters.
     */
    public void setKeyword(String value) {
        String trimmed;
        if (value == null) {
            trimmed = "";
        } else {
            trimmed = value.trim();
            if (trimmed.length() > 40) {
                trimmed = trimmed.substring(0, 40);
            }
        }

        keyword = trimmed;
    }

    /**
     * Normalizes the text the same way as setKeyword. Empty text ends the search through
     * resetSearch, which also exits the panel, and any other text starts a new search at page 1.
     */
    public void setSearchView(String value) {
        String trimmed;
        if (value == null) {
            trimmed = "";
        } else {
            trimmed = value.trim();
            if (trimmed.length() > 40) {
                trimmed = trimmed.substring(0, 40);
            }
        }

        if (trimmed.isEmpty()) {
            this.resetSearch();
        } else {
            // requestId is incremented before loading is cleared, so a worker that is still
            // running has its reply discarded while loadPage(1) may start at once.
            requestId++;
            loading = false;
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            inputView.setShowSearchInput(true);
            inputView.buildLayout(context);
            inputView.getMSearchInputView().setExtraData(trimmed);
            adapter.items.clear();
            adapter.notifyDataSetChanged();
            adapter.enabled = true;
            this.setKeyword(trimmed);
            resultView.setVisibility(View.VISIBLE);
            guideView.setVisibility(View.GONE);
            currentPage = 1;
            adapter.enabled = true;
            loadPage(1);
        }
    }

    /**
     * Does nothing while a request is running. A page above 30 only shows a no-more-data toast and
     * leaves loading false; for example, loadPage(31) sends no request.
     */
    public final void loadPage(int page) {
        if (!loading) {
            if (page > 30) {
                ImeSystemHelper.showCustomToast(inputView, "没有更多数据了");
            } else {
                loading = true;
                progressBar.setVisibility(View.VISIBLE);
                progressText.setText("加载中..");
                progressText.setOnClickListener(null);
                progressText.setVisibility(View.VISIBLE);

                // requestId and keyword are captured on the UI thread, so the worker and
                // handleResponse use the values of this search even if the fields change later.
                final int currentRequestId = requestId;
                final String currentKeyword = keyword != null ? keyword : "";
                // The network call runs off the main thread, because Android rejects network I/O
                // on it.
                Thread worker = new Thread(() -> requestPage(currentKeyword, page, currentRequestId),
                        "solraVexSDK-Search-" + currentRequestId + "-" + page);
                worker.start();
            }
        }
    }

    /**
     * Runs on the worker thread. Every path ends with an IndexedText holding a status and a body.
     * 506 is the local status for missing init data, missing credentials, no endpoint or a thrown
     * exception; any other status is the real HTTP code. The result is always posted back to the
     * UI thread.
     */
    public final void requestPage(String keyword, int page, int requestId) {
        IndexedText response;
        String postData;
        String value;
        JSONObject initData = ImeSdkApplication.getInitData();
        this.initData = initData;
        if (this.initData != null && !this.initData.isEmpty()) {
            String token = this.initData.getString("token");
            String salt = this.initData.getString("salt");
            JSONObject config = this.initData;
            String endpoint = null;
            if (config != null) {
                // keyboard_search_url is preferred and is used with its full path. A value
                // starting with "//" gets "https:" in front of it, and the value is kept only if
                // HttpUtil.isValidUrl accepts it.
                value = config.getString("keyboard_search_url");
                if (value != null) {
                    value = value.trim();
                    if (!value.isEmpty()) {
                        if (value.startsWith("//")) {
                            value = "https:" + value;
                        }

                        // Validate URL directly using ConnectionFactory
                        if (HttpUtil.isValidUrl(value)) {
                            endpoint = value;
                        }
                    }
                }

                // Fallback: the first key in searchUrlKeys whose value validates and parses as a
                // URL supplies the origin. If no key does, value stays null and so does endpoint.
                if (endpoint == null) {
                    value = null;
                    int keyCount = searchUrlKeys.length;

                    for(int index = 0; index < keyCount; ++index) {
                        String key = searchUrlKeys[index];
                        String candidate = config.getString(key);
                        if (candidate != null) {
                            candidate = candidate.trim();
                            if (candidate.isEmpty()) {
                                candidate = null;
                            } else {
                                if (candidate.startsWith("//")) {
                                    candidate = "https:" + candidate;
                                }

                                if (!HttpUtil.isValidUrl(candidate)) {
                                    candidate = null;
                                }
                            }
                        } else {
                            candidate = null;
                        }

                        String origin = null;
                        if (candidate != null) {
                            try {
                                URL url = new URL(candidate);
                                int port = url.getPort();
                                origin = url.getProtocol().toLowerCase(Locale.US) + "://" + url.getHost() + (port > 0 && port != url.getDefaultPort() ? ":" + port : "");
                            } catch (Exception e) {
                                origin = null;
                            }
                        }

                        if (origin != null) {
                            value = origin + "/Api/Talk/search";
                            break;
                        }
                    }

                    endpoint = value;
                }
            }

            // Both token and salt must be non-blank. Otherwise only a flag saying whether each one
            // is present is logged, never the values themselves.
            if (token != null && !token.trim().isEmpty() && salt != null && !salt.trim().isEmpty()) {
                if (endpoint == null) {
                    Log.w("solraVexSDK-Search", "endpoint unavailable");
                    response = new IndexedText(506, "");
                } else {
                    HttpURLConnection conn = null;

                    try {
                        // Form-encoded body: the keyword is URL-encoded as UTF-8 and the page
                        // number is written in decimal.
                        postData = "keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page;
                        conn = HttpUtil.openConnection(endpoint);
                        // Unix time in seconds. The key header is the MD5 hex of that time
                        // followed by the salt; for example, time "1700" and salt "s" give
                        // md5("1700s").
                        value = String.valueOf(System.currentTimeMillis() / 1000L);

                        conn.setRequestProperty("token", token);
                        conn.setRequestProperty("time", value);
                        conn.setRequestProperty("key", md5(value + salt));
                        conn.setRequestProperty("app", "keyboard");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        conn.setRequestMethod("POST");
                        // 5 s to connect and 60 s to read.
                        conn.setConnectTimeout(5000);
                        conn.setReadTimeout(60000);
                        conn.setDoOutput(true);

                        // try-with-resources closes the request body stream before the response
                        // code is read.
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(postData.getBytes("UTF-8"));
                            os.flush();
                        }

                        int code = conn.getResponseCode();

                        StringBuilder responseBody;
                        InputStream is;
                        // A 2xx body comes from the input stream and any other from the error
                        // stream. The error stream may be null, which leaves the body empty.
                        if (code >= 200 && code < 300) {
                            is = conn.getInputStream();
                        } else {
                            is = conn.getErrorStream();
                        }

                        responseBody = new StringBuilder();
                        if (is != null) {
                            // Lines are joined without separators and decoded with the platform
                            // default charset.
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));

                            String line;
                            try {
                                while((line = br.readLine()) != null) {
                                    responseBody.append(line);
                                }
                            } catch (Throwable readError) {
                                try {
                                    br.close();
                                } catch (Throwable closeError) {
                                    readError.addSuppressed(closeError);
                                }

                                throw readError;
                            }

                            br.close();
                        }

                        response = new IndexedText(code, responseBody.toString());
                    } catch (Exception e) {
                        // Only the keyword length is logged, never the keyword itself.
                        Log.e("solraVexSDK-Search", "request failed page=" + page + " keywordLength=" + keyword.length(), e);
                        response = new IndexedText(506, "");
                    } finally {
                        // Runs on every path once a connection has been opened, including after an
                        // exception.
                        if (conn != null) {
                            conn.disconnect();
                        }

                    }
                }
            } else {
                Log.w("solraVexSDK-Search", new StringBuilder().append("credentials unavailable token=").append(token != null && !token.trim().isEmpty()).append(" salt=").append(salt != null && !salt.trim().isEmpty()).toString());
                response = new IndexedText(506, "");
            }
        } else {
            response = new IndexedText(506, "");
        }

        IndexedText finalResponse = response;
        // View.post moves the result to the UI thread, where every field and view update happens.
        post(() -> handleResponse(requestId, page, finalResponse, keyword));
    }

    /**
     * Runs on the UI thread. A reply from an older generation is dropped before anything changes,
     * including the loading flag, which the reset that bumped requestId has already cleared.
     */
    public final void handleResponse(int requestId, int page, IndexedText response, String keyword) {
        if (requestId != this.requestId) {
            return;
        }
        loading = false;
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);

        Log.i("solraVexSDK-Search", "response page=" + page
                + " http=" + response.index
                + " keywordLength=" + keyword.length()
                + " bodyLength=" + response.text.length());
        if (response.index == 200) {
            // The page counts as loaded on HTTP 200 even if the body then reports an error code.
            currentPage = page;
            String body = response.text;

            try {
                JSONObject json = parseResponse(body);
                // A code of 0 means success; a nonzero code carries its server message in data.
                int code = json.getIntValue("code");
                if (code != 0) {
                    String msg = json.getString("data");
                    if (!TextUtils.isEmpty(msg)) {
                        msg = msg.trim();
                        // A message that starts with this fixed prefix or is longer than 160
                        // characters is dropped, so the generic failure text is shown instead.
                        if (msg.startsWith("U2FsdGVkX1") || msg.length() > 160) msg = "";
                    } else {
                        msg = "";
                    }
                    // A true result means handleErrorCode has already shown a toast and scheduled
                    // a navigation, so nothing else is shown.
                    if (handleErrorCode(code, msg)) return;
                    ImeSystemHelper.showCustomToast(inputView, TextUtils.isEmpty(msg) ? "搜索失败" : msg);
                    // Only page 1 replaces the list area with a message; on later pages the rows
                    // already loaded stay visible.
                    if (page == 1) showMessage("搜索失败");
                } else {
                    // The items come from chat_list at the top level, or else from whatever
                    // extractList finds inside data.
                    JSONArray items = json.getJSONArray("chat_list");
                    if (items == null) items = extractList(json.get("data"));
                    if (items == null) {
                        Log.e("solraVexSDK-Search", "unrecognized response page=" + page
                                + " bodyLength=" + body.length());
                        if (page == 1) { showMessage("搜索数据异常");
                        } else { adapter.enabled = false;ImeSystemHelper.showCustomToast(inputView, "加载更多失败，请稍后重试"); }
                    } else {
                        Log.i("solraVexSDK-Search", "parsed page=" + page
                                + " items=" + items.size());

                        List<SearchResultInfo> resultList = new ArrayList<>();

                        for (int i = 0; i < items.size(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            if (item == null) {
                                continue;
                            }

                            SearchResultInfo info = new SearchResultInfo();
                            String id = String.valueOf(item.get("id"));
                            info.label = item.getString("title");

                            // getIntValue gives 0 for a missing key, so absent fields end up as 0
                            // rather than failing.
                            info.start = item.getIntValue("gender");
                            info.end = item.getIntValue("copy_num");
                            info.count = item.getIntValue("hidden");

                            Object content = item.get("item");

                            ArrayList<SearchContent> contentList = new ArrayList<>();
                            // The item's nested content is flattened depth-first, in the order
                            // that collectContents defines.
                            collectContents(content, contentList);
                            info.entries = contentList;
                            resultList.add(info);

                        }

                        if (!resultList.isEmpty()) {
                            // New rows are appended and only the inserted range is announced. For
                            // example, 10 existing rows and 5 new ones give
                            // notifyItemRangeInserted(10, 5).
                            int start = adapter.items.size();
                            adapter.items.addAll(resultList);
                            adapter.notifyItemRangeInserted(start, resultList.size());
                            adapter.enabled = true;
                        } else {
                            // An empty page clears adapter.enabled. Page 1 shows a not-found
                            // message, and later pages show a no-more-data toast.
                            adapter.enabled = false;
                            if (page == 1) {
                                showMessage("没有找到相关话术");
                            } else {
                                ImeSystemHelper.showCustomToast(inputView, "没有更多数据了");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Parse and decryption failures land here, and page 1 and later pages are told
                // apart as in the other branches.
                Log.e("solraVexSDK-Search", "parse response failed page=" + page, e);
                if (page == 1) showMessage("搜索发生错误");
                else ImeSystemHelper.showCustomToast(inputView, "加载更多失败，请稍后重试");
            }

        } else {
            // http !=200
            int errCode = response.index;
            // errCode starts as the HTTP status (or the local 506) and is replaced by a nonzero
            // code from the body. The message goes through the same prefix and length filter as on
            // success.
            String errMsg = "";
            if (!TextUtils.isEmpty(response.text)) {
                try {
                    JSONObject errJson = parseResponse(response.text);
                    int code = errJson.getIntValue("code");
                    // For example, HTTP 401 with a body code of -100 gives errCode -100, which
                    // handleErrorCode treats as an expired login.
                    if (code != 0) errCode = errJson.getIntValue("code");
                    String msg = errJson.getString("data");
                    if (!TextUtils.isEmpty(msg)) {
                        msg = msg.trim();
                        if (!msg.startsWith("U2FsdGVkX1") && msg.length() <= 160) errMsg = msg;
                    }
                } catch (Exception e) {
                    Log.w("solraVexSDK-Search", "parse error response failed http=" + response.index, e);
                }
            }

            if (handleErrorCode(errCode, errMsg)) return;
            if (page == 1) showMessage("搜索服务暂时不可用");
            else ImeSystemHelper.showCustomToast(inputView, "加载更多失败，请稍后重试");
        }
    }

    /**
     * Accepts an array as it is, or an object whose chat_list, list or data array is taken in that
     * order. A non-blank string is parsed as JSON and checked again recursively. Anything else, or
     * a parse failure, yields null.
     */
    public static JSONArray extractList(Object object) {
        if (object instanceof JSONArray) {
            return (JSONArray) object;
        }
        if (object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            JSONArray list = json.getJSONArray("chat_list");
            if (list == null) list = json.getJSONArray("list");
            if (list == null) list = json.getJSONArray("data");
            return list;
        }
        if (object instanceof String && !((String) object).trim().isEmpty()) {
            try {
                return extractList(JSON.parse((String) object));
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Parses the body, and a null result throws. A reply whose encrypt is not 1 is returned
     * unchanged. Otherwise data is decrypted: with format "array" it becomes parsed JSON, and with
     * any other format it stays the decrypted string. encrypt is then set to 0, so callers always
     * see plaintext.
     */
    public static JSONObject parseResponse(String body) throws GeneralSecurityException {
        JSONObject json = JSONObject.parseObject(body);
        if (json == null) {
            throw new IllegalArgumentException("empty search response");
        }
        int encrypt = json.getIntValue("encrypt");
        if (encrypt != 1) {
            return json;
        }
        String rawData = json.getString("data");

        String decrypted;
        try {
            decrypted = AesDecryptor.decryptResponse(rawData);
        } catch (Exception e) {
            int outerCode = json.getIntValue("code");
            // If decryption fails on a reply that already has a nonzero code, data is emptied so
            // that the error path shows generic text; if the code is 0, the exception propagates.
            if (outerCode != 0) {
                json.put("data", "");
                json.put("encrypt", 0);
                return json;
            }
            throw e;
        }

        if ("array".equalsIgnoreCase(json.getString("format"))) {
            Object parsed = JSON.parse(decrypted);
            if (parsed == null) {
                throw new IllegalArgumentException("empty decrypted search data");
            }
            json.put("data", parsed);
        } else {
            json.put("data", decrypted);
        }
        json.put("encrypt", 0);
        return json;
    }

    /**
     * Compares numerically when both keys parse as int, and otherwise as strings. For example, "2"
     * sorts before "10" numerically, although as strings "10" < "2".
     */
    public static int compareNumeric(String left, String right) {
        try {
            return Integer.compare(Integer.parseInt(left), Integer.parseInt(right));
        } catch (NumberFormatException e) {
            return left.compareTo(right);
        }
    }

    /**
     * Returns true when the code was handled. Codes -10, -11, -200 and 522 show the server message
     * (or a default VIP prompt) and switch the menu to Vip after 120 ms. Codes -100, -10000 and
     * 519 show an expired-login toast and open the host app's login after 1 s. Any other code
     * returns false, and the caller shows its own message.
     */
    public final boolean handleErrorCode(int code, String message) {
        String msg;
        if (code != -10 && code != -11 && code != -200 && code != 522) {
            if (code == -100 || code == -10000 || code == 519) {
                adapter.enabled = false;
                ImeSystemHelper.showCustomToast(inputView, "您登录状态已失效，请重新登录哦");
                postDelayed(() -> ImeSystemHelper.launchBackApp(inputView.getContext(), "login", 519, ""), 1000L);
                return true;
            }
            return false;
        } else {
            adapter.enabled = false;
            if (TextUtils.isEmpty(message)) {
                msg = "开通VIP会员享受无限次搜索话术";
            } else {
                msg = message;
            }

            ImeSystemHelper.showCustomToast(inputView, msg);
            postDelayed(() -> inputView.switchSkbMenuMode(MenuMode.Vip, ""), 120L);
            return true;
        }
    }

    /**
     * Replaces the progress area with the message and a tap-to-return hint; tapping it calls
     * resetSearch, which also exits the panel.
     */
    public final void showMessage(String message) {
        adapter.enabled = false;
        progressBar.setVisibility(View.GONE);
        progressText.setText(message+"，点击返回重新搜索");
        progressText.setVisibility(View.VISIBLE);
        progressText.setOnClickListener(v -> resetSearch());
    }

    /**
     * Flattens nested JSON depth-first into contentList. Arrays are walked in order, an object
     * with a "content" key becomes one entry, other objects recurse into their values sorted by
     * compareNumeric, and any other type is ignored. For example,
     * {"10":{"content":"c"},"2":{"content":"b"}} yields b, then c.
     */
    public static void collectContents(Object searchContentList, ArrayList<SearchContent> contentList) {
        if (searchContentList instanceof JSONArray) {
            JSONArray array = (JSONArray) searchContentList;
            for (int i = 0; i < array.size(); i++) {
                Object item = array.get(i);
                collectContents(item, contentList);
            }

        } else {
            if (!(searchContentList instanceof JSONObject)) return;
            JSONObject contentObj = (JSONObject) searchContentList;
            boolean containsContent = contentObj.containsKey("content");
            if (containsContent) {
                SearchContent searchContent = new SearchContent();
                searchContent.content = contentObj.getString("content");
                // A missing gender reads as 0.
                searchContent.gender = contentObj.getIntValue("gender");
                contentList.add(searchContent);
            } else {
                // keys are visited in numeric order when they are numbers
                List<String> keys = new ArrayList<>(contentObj.keySet());
                Collections.sort(keys, SearchPanel::compareNumeric);
                Iterator<String> keyIterator = keys.iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    Object searchContent2 = contentObj.get(key);
                    collectContents(searchContent2, contentList);
                }
            }
        }
    }

    /**
     * Returns the MD5 digest as lowercase hex, two digits per byte; for example, a byte of 0x0a
     * becomes "0a". The input is encoded with the platform default charset, and "" is returned if
     * the digest cannot be computed.
     */
    public static String md5(String input) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(input.getBytes());
            StringBuilder builder = new StringBuilder();
            byte[] bytes = digest;
            int length = digest.length;

            for(int index = 0; index < length; ++index) {
                byte value = bytes[index];
                builder.append(String.format("%02x", value));
            }

            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

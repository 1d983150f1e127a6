/*
 * Backs the article publishing flow. It holds the article being edited, the order and activity ids
 * and the article limits. Local drafts are kept as a JSON list in Settings, and config and article
 * requests go to PublishRepository through trigger LiveData. setEditingArticle must be called
 * before saveLocalDraft or loadConfigIfValid, because both read the article without a null check.
 * requestArticle's form becomes either a submit or an update call, depending on whether it holds
 * an article id.
 */
package com.welnelin.mishifeng.publish.viewmodel;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.welnelin.mishifeng.common.model.ArticleLocal;
import com.welnelin.mishifeng.common.model.PhotoItem;
import com.welnelin.mishifeng.common.network.Resource;
import com.welnelin.mishifeng.common.provider.Settings;
import com.welnelin.mishifeng.common.util.AccountUtils;
import com.welnelin.mishifeng.common.util.MSFFileUtils;
import com.welnelin.mishifeng.publish.model.ArticleConfig;
import com.welnelin.mishifeng.publish.model.ArticleLimit;
import com.welnelin.mishifeng.publish.model.ArticleResult;
import com.welnelin.mishifeng.publish.repository.PublishRepository;
import com.welnelin.vendor.RpcEngine;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PublishViewModel extends AndroidViewModel {

    private ArticleLimit articleLimit;

    private ArticleLocal editingArticle;
    private String activityId;

    /**
     * Must be called on the main thread; the outcome arrives through getArticleResult.
     */
    public void requestArticle(HashMap<String, Object> spec) {
        articleRequest.setValue(spec);
    }

    private MutableLiveData<HashMap<String, Object>> configRequest = new MutableLiveData<>();
    private MutableLiveData<HashMap<String, Object>> articleRequest = new MutableLiveData<>();
    private PublishRepository publishRepository = new PublishRepository();
    private final LiveData<Resource<ArticleConfig>> configResult = Transformations.switchMap(configRequest, spec -> {
        spec = spec == null ? new HashMap<>() : spec;
        return publishRepository.fetchArticleConfig(spec);
    });
    private String orderId;
    private final LiveData<Resource<ArticleResult>> articleResult = Transformations.switchMap(articleRequest, spec -> {
        spec = spec == null ? new HashMap<>() : spec;
        // A spec whose "article_id" key is missing or mapped to null goes to submitArticle; any
        // non-null id goes to updateArticle.
        if (spec.get("article_id") == null) {
            return publishRepository.submitArticle(spec);
        } else {
            return publishRepository.updateArticle(spec);
        }
    });

    public PublishViewModel(Application application) {
        super(application);
        initLimit();
    }

    /**
     * Reads the draft list stored under the current account's key. When that is empty, it falls
     * back to the "key_last_data" entry and converts it. Any exception yields "[]". When both
     * entries are empty, the empty or null text is returned as it is.
     */
    private String readDraftJson() {
        String drafts = null;
        try {
            drafts = Settings.getString(AccountUtils.getLastDataKey());
            if (TextUtils.isEmpty(drafts)) {
                drafts = Settings.getString("key_last_data");
                if (!TextUtils.isEmpty(drafts)) {
                    // Older single-draft format: rename fields and wrap it in a JSON array
                    drafts = drafts.replace("\"photo\"", "\"pic_list\"")
                            .replace("\"tags\"", "\"tag_list\"")
                            .replace("\"rating\"", "\"star\"");
                    // Wrapping makes a one-element array, e.g. {"rating":4} becomes [{"star":4}],
                    // so it parses like the per-account list.
                    drafts = String.format("[%s]", drafts);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            drafts = "[]";
        }
        return drafts;
    }

    private void initLimit() {

        articleLimit = ArticleLimit.initArticleImit();
    }

    public LiveData<Resource<ArticleConfig>> getConfigResult() {
        return configResult;
    }

    public ArticleLocal getEditingArticle() {
        return editingArticle;
    }

    public String getOrderId() {
        return orderId;
    }

    public LiveData<Resource<ArticleResult>> getArticleResult() {
        return articleResult;
    }

    public ArticleLimit getArticleLimit() {
        return articleLimit;
    }

    public List<ArticleLocal> getLocalDrafts() {
        try {
            String drafts = readDraftJson();

            Gson gson = new Gson();
            // Gson returns null for null or empty text, which becomes an empty list here;
            // malformed JSON is caught and also gives an empty list.
            List<ArticleLocal> objs = gson.fromJson(drafts, new TypeToken<ArrayList<ArticleLocal>>() {
            }.getType());
            if (objs == null) {
                objs = new ArrayList<>();
            }
            return objs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Finds an existing draft through indexOf, which relies on ArticleLocal.equals. A match is
     * replaced in place with a fresh update time. Otherwise the article gets a create time and a
     * millisecond-based local id and is appended. The list is written back under the account key.
     * Because even an empty list serializes to "[]", later reads use this entry and no longer fall
     * back to the older one.
     */
    public void saveLocalDraft() {
        //读取源数据
        List<ArticleLocal> objs = getLocalDrafts();
        if (objs == null) {
            objs = new ArrayList<>();
        }
        //已经存在的文章
        int pos = objs.indexOf(editingArticle);
        editingArticle.setUpdateTime(System.currentTimeMillis());
        if (pos >= 0) {
            objs.set(pos, editingArticle);
        } else {
            editingArticle.setCreateTime(System.currentTimeMillis());
            editingArticle.setLocalId(System.currentTimeMillis());
            objs.add(editingArticle);
        }
        // Sorting uses ArticleLocal's natural ordering, so the drafts are stored in that order.
        Collections.sort(objs);
        Gson gson = new Gson();
        String content = gson.toJson(objs);
        Settings.putString(AccountUtils.getLastDataKey(), content);
    }

    /**
     * Re-sorts and saves only when a draft equal to the argument was actually removed, then
     * returns the remaining drafts.
     */
    public List<ArticleLocal> removeLocalDraft(ArticleLocal article) {
        //读取源数据
        List<ArticleLocal> articles = getLocalDrafts();
        if (articles == null) {
            articles = new ArrayList<>();
        }
        //移除相应的草稿
        int pos = articles.indexOf(article);
        if (pos >= 0) {
            if (articles.remove(article)) {
                Collections.sort(articles);
                //保存到本地
                Gson gson = new Gson();
                String content = gson.toJson(articles);
                Settings.putString(AccountUtils.getLastDataKey(), content);
            }
        }
        //删除本地图片文件
        if (articles.isEmpty()) {
            RpcEngine.execute(() -> {
                try {
                    if (article.getPhoto() != null && !article.getPhoto().isEmpty()) {
                        for (int i = 0; i < article.getPhoto().size(); i++) {
                            MSFFileUtils.deleteFile(((PhotoItem) article.getPhoto().get(i)).getPath());
                            SystemClock.sleep(50);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
        return articles;
    }

    public void setEditingArticle(ArticleLocal localArticle) {
        this.editingArticle = localArticle;
    }

    public void setOrderId(String orderIdStr) {
        // An order id of "0" is stored as null: "0" gives null, while "15" stays "15".
        this.orderId = TextUtils.equals("0", orderIdStr) ? null : orderIdStr;
    }

    /**
     * Adds the order and activity ids when they are non-empty, and the location id when it is
     * above zero. The server article id is added only when the article has no positive local id,
     * that is, when saveLocalDraft has not assigned it one.
     */
    public boolean loadConfigIfValid() {
        HashMap<String, Object> spec = new HashMap<>();
        if (!TextUtils.isEmpty(this.orderId)) {
            spec.put("order_id", orderId);
        }
        if (!TextUtils.isEmpty(activityId)) {
            spec.put("activity_id", activityId);
        }
        if (editingArticle.getLocation() != null && editingArticle.getLocation().getId() > 0) {
            spec.put("branch_id", editingArticle.getLocation().getId());
        }
        if (!TextUtils.isEmpty(editingArticle.getArticleId()) && editingArticle.getLocalId() <= 0) {
            spec.put("article_id", editingArticle.getArticleId());
        }
        //请求
        RpcEngine.postToMainDelayed(() -> configRequest.postValue(spec), 50);
        // activity_id is not counted. An article with only an activity id returns false, while one
        // whose location id is 7 returns true, yet the config request is sent in both cases.
        return spec.containsKey("article_id") || spec.containsKey("branch_id") || spec.containsKey("order_id");
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setArticleLimit(ArticleLimit limit) {
        this.articleLimit = limit;
    }
}

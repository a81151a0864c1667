/*
 * Maintains a per-user Lucene index on disk for assets and turns keyword searches into paged lists
 * of asset ids. Each asset becomes one document: its id is stored as one exact term, and its
 * title, contents and remark are joined into one analyzed text field that is not stored, so
 * searches can only return ids. createIndex and deleteIndex are synchronized, so on one instance
 * those writes never overlap, and updateIndex is a delete followed by a create. The ...ByThread
 * variants run the same work on a new thread and drop its result.
 */
package com.dalnonia.flashmemo.conservice;

import android.util.Log;

import com.dalnonia.flashmemo.model.FMAsset;
import com.dalnonia.flashmemo.model.FMSearch;
import com.dalnonia.flashmemo.publiceObject.PublicVariable;
import com.dalnonia.simpleFunction.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.Version;

public class IndexHelper {
    /** 搜索结果最大条数 **/
    private int maxResultLen = 1000;
    /** 高亮标签开始部分 **/
    private String highLightStart = "<font color='red'>";
    /** 高亮标签结束部分 **/
    private String highLightEnd = "</font>";
    /** 搜索索引根目录 **/
    private String indexFolder = Common.getBasePath() + "indexs/";
    /** 搜索索引目录 **/
    private String indexPath = indexFolder + PublicVariable.userId + "/";

    public String getIndexFolder() {
        return indexFolder;
    }

    /***
     * 创建索引(用线程)
     * @param asset
     */
    public void createIndexByThread(FMAsset asset) {
        // A null asset becomes a one-element list holding null, which createIndex skips.
        List<FMAsset> listAsset = Arrays.asList(asset);
        this.createIndexByThread(listAsset);
    }

    /***
     * 创建索引(用线程)
     * @param listAsset
     */
    public void createIndexByThread(List<FMAsset> listAsset) {
        // Returns as soon as the thread starts, so the caller sees neither the boolean result nor
        // any error.
        CreateIndexThread createIndexThread = new CreateIndexThread(listAsset);
        createIndexThread.start();
    }

    /***
     * 创建索引
     * @param asset
     */
    public boolean createIndex(FMAsset asset) {
        List<FMAsset> listAsset = Arrays.asList(asset);
        return this.createIndex(listAsset);
    }

    /***
     * 创建索引
     * @param listAsset
     */
    public synchronized boolean createIndex(List<FMAsset> listAsset) {
        if (listAsset == null || listAsset.size() == 0) {
            return false;
        }
        IndexWriter indexWriter = null;
        try {
            // Opening a reader is the existence probe; when no index exists the exception is
            // swallowed and isExist stays false.
            boolean isExist = false;
            Directory directory = new SimpleFSDirectory(new File(indexPath));
            IndexReader indexReader = null;
            try {
                // 能打开则说明索引已存在,追加而不是重建
                indexReader = IndexReader.open(directory);
                if (indexReader.directory() != null) {
                    isExist = true;
                }
                indexReader.close();
            } catch (Exception ex) {
            }
            // The third argument is "create": true only when no index was found, because true
            // would wipe an existing index instead of appending to it.
            indexWriter = new IndexWriter(directory, new StandardAnalyzer(Version.LUCENE_30), !isExist,
                    IndexWriter.MaxFieldLength.UNLIMITED);
            for (FMAsset asset : listAsset) {
                // Assets without an id are skipped, since the id is the only key that deleteIndex
                // and getIds can use.
                if (asset == null || asset.getId() == null || asset.getId().length() == 0) continue;
                // Blank fields are written back to the caller's asset as "", so the joined text
                // never holds the word "null".
                if (asset.getTitle() == null) asset.setTitle("");
                if (asset.getContents() == null) asset.setContents("");
                if (asset.getRemark() == null) asset.setRemark("");
                try {
                    // Fields are joined with spaces so the last word of one field and the first
                    // word of the next stay separate tokens.
                    StringBuilder sbSearchContent = new StringBuilder();
                    sbSearchContent.append(asset.getTitle());
                    sbSearchContent.append(" ");
                    sbSearchContent.append(asset.getContents());
                    sbSearchContent.append(" ");
                    sbSearchContent.append(asset.getRemark());
                    Document doc = new Document();
                    // NOT_ANALYZED keeps the id as one exact term, which deleteIndex's Term("id",
                    // id) must match, and Store.YES lets getIds read it back.
                    doc.add(new Field("id", asset.getId(), Field.Store.YES, Field.Index.NOT_ANALYZED));
                    doc.add(new Field("searchcontent", sbSearchContent.toString(), Field.Store.NO, Field.Index.ANALYZED));
                    indexWriter.addDocument(doc);
                    sbSearchContent.setLength(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("index", "createIndex error", ex);
                    // One failing document stops the loop, but the finally block still closes the
                    // writer, so documents added earlier in this call remain.
                    return false;
                }
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("index", "createIndex error", ex);
        } finally {
            if (indexWriter != null) {
                try {
                    // Runs on every call that opened a writer, even after a failure, merging
                    // segments before close commits the changes and frees the write lock.
                    indexWriter.optimize();
                    //索引优化
                    indexWriter.close();
                    //close!
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("index", "createIndex error", ex);
                }

            }
        }
        // Reached only when the outer try threw, for example when the directory or writer could
        // not be opened.
        return false;
    }

    /***
     * 删除索引(用线程)
     * @param id
     */
    public void deleteIndexByThread(String id) {
        List<String> listId = Arrays.asList(id);
        this.deleteIndexByThread(listId);
    }

    /***
     * 删除索引(用线程)
     * @param listId
     */
    public void deleteIndexByThread(List<String> listId) {
        DeleteIndexThread deleteIndexThread = new DeleteIndexThread(listId);
        deleteIndexThread.start();
    }

    /***
     * 删除索引
     * @param id
     */
    public boolean deleteIndex(String id) {
        List<String> listId = Arrays.asList(id);
        return this.deleteIndex(listId);
    }

    /***
     * 删除索引
     * @param listId
     */
    public synchronized boolean deleteIndex(List<String> listId) {
        if (listId == null || listId.size() == 0) {
            return false;
        }
        boolean result = false;
        IndexReader indexReader = null;
        try {
            Directory directory = new SimpleFSDirectory(new File(indexPath));
            // With no index yet, returns false without writing anything, so updateIndex reports
            // false the first time an asset is indexed.
            boolean isExist = IndexReader.indexExists(directory);
            if (!isExist) {
                return false;
            }
            // The reader is opened writable (read-only false), which deleteDocuments needs;
            // deletions are saved when it is closed.
            indexReader = IndexReader.open(directory, false);
            for (String id : listId) {
                if (id == null || id.length() == 0) continue;
                Term term = new Term("id", id);
                indexReader.deleteDocuments(term);
            }

            // True even when no document matched an id, since deleting an absent term is not an
            // error.
            result = true;
        } catch (Exception ex) {
            Log.e("index", "deleteIndex error", ex);
        } finally {
            if (indexReader != null) {
                try {
                    indexReader.close();
                    //close!
                } catch (Exception ex) {
                }

            }
        }
        return result;
    }

    /***
     * 更新索引(线程)
     * @param asset
     */
    public void updateIndexByThread(FMAsset asset) {
        List<FMAsset> listAsset = Arrays.asList(asset);
        this.updateIndexByThread(listAsset);
    }

    /***
     * 更新索引(线程)
     * @param listAsset
     */
    public void updateIndexByThread(List<FMAsset> listAsset) {
        UpdateIndexThread updateIndexThread = new UpdateIndexThread(listAsset);
        updateIndexThread.start();
    }

    /***
     * 更新索引
     * @param asset
     */
    public boolean updateIndex(FMAsset asset) {
        List<FMAsset> listAsset = Arrays.asList(asset);
        return this.updateIndex(listAsset);
    }

    /***
     * 更新索引
     * @param listAsset
     */
    public boolean updateIndex(List<FMAsset> listAsset) {
        if (listAsset == null || listAsset.size() == 0) {
            //检查数据
            return false;
        }

        List<String> listId = new ArrayList<String>();
        for (FMAsset asset : listAsset) {
            if (asset == null || asset.getId() == null || asset.getId().length() == 0) continue;
            listId.add(asset.getId());
        }
        // Old documents are deleted before new ones are added, so each asset ends up with one
        // document instead of duplicates.
        boolean deleted = this.deleteIndex(listId);
        // createIndex is the left operand so it always runs; the result is false whenever the
        // delete step failed, including when the index did not exist yet.
        return this.createIndex(listAsset) && deleted;
    }

    /***
     * 按关键字搜索索引,分页返回符合条件的ID列表
     * @param search
     * @return 符合条件的ID列表
     */
    public List<String> getIds(FMSearch search) {
        int pageSize = search.pageSize;
        // Page index is zero-based: pageSize 20 and currentPageIndex 2 give startAt 40, that is
        // hits 40 to 59.
        int startAt = search.currentPageIndex * search.pageSize;
        List<String> list = new ArrayList<String>();
        boolean isExist = false;
        IndexSearcher indexSearcher = null;
        try {
            Directory directory = new SimpleFSDirectory(new File(indexPath));
            isExist = IndexReader.indexExists(directory);
            if (!isExist) {
                // Null, not an empty list, is the answer for no index, no hits, a page past the
                // end, or any error, so callers must check for null.
                return null;
            }

            String[] strQueries = {search.keywords};
            String[] strFields = {"searchcontent"};
            BooleanClause.Occur[] flags = {BooleanClause.Occur.MUST};
            // Keywords are parsed with Lucene query syntax and the same analyzer used for
            // indexing; malformed input such as an unbalanced quote throws and ends in the catch
            // as null.
            Query query = MultiFieldQueryParser.parse(Version.LUCENE_30, strQueries, strFields, flags, new StandardAnalyzer(Version.LUCENE_30));
            indexSearcher = new IndexSearcher(directory);
            // Hits come ranked by score, best first, limited to maxResultLen.
            TopDocs docs = indexSearcher.search(query, maxResultLen);
            int recordCount = 0;
            if (docs != null) {
                recordCount = docs.scoreDocs.length;
            }
            if (recordCount == 0) {
                return null;
            }
            // With 45 hits and pageSize 20, page 2 gives hits 40 to 44 (five ids) and page 3
            // (startAt 60) returns null.
            if (startAt > recordCount - 1) {
                return null;
            }
            for (int i = startAt; i < (startAt + pageSize) && i <= (recordCount - 1); i++) {
                ScoreDoc sdoc = docs.scoreDocs[i];
                Document doc = indexSearcher.doc(sdoc.doc);
                String assetId = doc.get("id").toString();
                list.add(assetId);
            }
            return list;
        } catch (Exception ex) {
            Log.e("index", "getIds error", ex);
            return null;
        } finally {
            if (indexSearcher != null) {
                try {
                    indexSearcher.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * An inner, non-static thread, so run calls the outer instance's synchronized createIndex and
     * shares its lock with direct callers.
     */
    class CreateIndexThread extends Thread {
        private List<FMAsset> listAsset;

        public CreateIndexThread(List<FMAsset> listAsset) {
            this.listAsset = listAsset;
        }

        @Override
        public void run() {
            createIndex(listAsset);
        }
    }

    class UpdateIndexThread extends Thread {
        private List<FMAsset> listAsset;

        public UpdateIndexThread(List<FMAsset> listAsset) {
            this.listAsset = listAsset;
        }

        @Override
        public void run() {
            // Runs the delete-then-create sequence on this thread; its boolean result is
            // discarded.
            updateIndex(listAsset);
        }
    }

    class DeleteIndexThread extends Thread {
        private List<String> listId;

        public DeleteIndexThread(List<String> listId) {
            this.listId = listId;
        }

        @Override
        public void run() {
            deleteIndex(listId);
        }
    }

}

/*
 * Builds a TrieNode from two pinyin asset files at construction, which needs the application
 * context to be available.
 */
package unnamed;

import com.solravex.imemodule.application.ImeSdkApplication;

import java.io.BufferedInputStream;
import java.io.IOException;

public final class PinyinDictLoader {
        public TrieNode pinyinDict = null;

        public PinyinDictLoader() {
            this.loadDictionaries();
        }

        public final void loadDictionaries() {
            try {
                pinyinDict = new TrieNode();
                // The single-character map loads before the multi-pinyin file; an IOException from
                // either is dropped, keeping whatever was loaded so far.
                pinyinDict.loadSimpleMap(new BufferedInputStream(ImeSdkApplication.getContext().getAssets().open("pinyindb/unicode_to_hanyu_pinyin.txt")));
                pinyinDict.loadTrie(new BufferedInputStream((ImeSdkApplication.getContext().getAssets().open("pinyindb/multi_pinyin.txt"))));
            } catch (IOException e) {
            }
        }
    }

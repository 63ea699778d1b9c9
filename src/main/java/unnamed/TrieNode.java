package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Pinyin dictionary trie from the pinyindb data: keys are the upper-case hex of a UTF-16 code unit,
 * {@code value} holds the readings of the text that ends at this node as "[zhong1,zhong4]", and
 * {@code next} leads to the nodes of the following character.
 */
public final class TrieNode {
    public final HashMap<String, TrieNode> children = new HashMap<>();
    public String value;
    public TrieNode next;

    /** Lines such as "4E2D (zhong1,zhong4)": one character's readings. */
    public void loadSimpleMap(InputStream input) throws IOException {
        readLines(input, (key, readings) -> child(this, key).value = readings);
    }

    /** Lines such as "重庆 (chong2,qing4)": a word's readings, one node per character. */
    public void loadTrie(InputStream input) throws IOException {
        readLines(input, (word, readings) -> {
            TrieNode level = this;
            TrieNode node = null;
            for (int i = 0; i < word.length(); i++) {
                if (node != null) {
                    if (node.next == null) node.next = new TrieNode();
                    level = node.next;
                }
                node = child(level, Integer.toHexString(word.charAt(i)).toUpperCase());
            }
            if (node != null) node.value = readings;
        });
    }

    private static TrieNode child(TrieNode level, String key) {
        TrieNode node = level.children.get(key);
        if (node == null) {
            node = new TrieNode();
            level.children.put(key, node);
        }
        return node;
    }

    private interface LineConsumer {
        void accept(String key, String readings);
    }

    private static void readLines(InputStream input, LineConsumer consumer) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int open = line.indexOf('(');
                int close = line.lastIndexOf(')');
                if (open <= 0 || close < open) continue;
                consumer.accept(line.substring(0, open).trim(), "[" + line.substring(open + 1, close) + "]");
            }
        }
    }
}

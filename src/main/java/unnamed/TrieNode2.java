/*
 * Trie node with eight child slots and an untyped list of stored items.
 */
package unnamed;

import java.util.ArrayList;

public final class TrieNode2 {
    public final TrieNode2[] children = new TrieNode2[8];
    public final ArrayList items = new ArrayList();
}

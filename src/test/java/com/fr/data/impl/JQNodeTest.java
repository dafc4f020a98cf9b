/*
 * Checks the JSON that JQNode builds in two forms: a flat array of node objects, and a tree nested
 * by QNode parent ids. In the tree, a node with parent "0" and one with an empty parent both
 * become roots. Node "3" hangs under "2", and "2" hangs under "1".
 */
package com.fr.data.impl;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class JQNodeTest {

    @Test
    public void flatNodesAndNestedTree() throws Exception {
        // The second node passes an extra false, and its "showcheck" value comes back as
        // Boolean.FALSE rather than being left out.
        JSONArray flat = JQNode.toJSONArray(Arrays.asList(new JQNode("1", "v1", "One", true), new JQNode("2", "v2", "Two", false, false)));
        assertEquals(2, flat.length());
        JSONObject second = (JSONObject) flat.get(1);
        assertEquals("Two", second.getString("text"));
        assertEquals(Boolean.FALSE, second.get("showcheck"));

        JQNode.QNode closed = new JQNode.QNode("2", "1", "b", "B");
        // A collapsed node: in the default tree its own children are not written.
        closed.setExpand(false);
        List<JQNode.QNode> nodes = Arrays.asList(new JQNode.QNode("1", "0", "a", "A"), closed,
                new JQNode.QNode("3", "2", "c", "C"), new JQNode.QNode("4", "", "d", "D"));

        JSONArray tree = JQNode.QNode.createTreeNode(nodes);
        // Two roots, "1" and "4", because no node has id "0" or the empty id.
        assertEquals(2, tree.length());
        JSONObject root = (JSONObject) tree.get(0);
        assertEquals("1", root.getString("id"));
        JSONObject child = (JSONObject) ((JSONArray) root.get("ChildNodes")).get(0);
        assertEquals("B", child.getString("text"));
        assertFalse(child.has("ChildNodes"));

        // With the second argument false, the collapsed node "2" still carries its child "3".
        JSONObject expanded = (JSONObject) ((JSONArray) ((JSONObject) JQNode.QNode.createTreeNode(nodes, false).get(0)).get("ChildNodes")).get(0);
        assertEquals("3", ((JSONObject) ((JSONArray) expanded.get("ChildNodes")).get(0)).getString("id"));
        // Key order is part of the output: "id" is written first, then "text".
        assertTrue(root.toString().startsWith("{\"id\":\"1\",\"text\""));
    }
}

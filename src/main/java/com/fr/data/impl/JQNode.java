/*
 * Turns flat node lists into JSON arrays for a client-side tree widget. JQNode objects are written
 * one-for-one by toJSONArray, with no nesting. QNode objects carry a parentId, and createTreeNode
 * hands the list to Recursion. Recursion treats nodes with a blank or "0" parentId as roots and
 * nests each node's children under "ChildNodes" by matching parentId to id. Node pairs a layer
 * string with an mv value and compares by both, so it can serve as a map or set key.
 */
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.log.FRLoggerFactory;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 对应于jqueryUI的树节点
 */
public class JQNode {
	public static final String ID_SPLIT = "-";

	private boolean isExpand;
	private boolean hasChildren;
	private boolean showCheck;
    private boolean complete;
    private int checkState;

    private String id;//id
    private String text;//text
    private String value;//value
    
    /**
     * Shorthand that turns the check box on; the other constructor's defaults apply.
     */
    public JQNode(String id, String value, String text, boolean hasChildren) {
    	this(id, value, text, hasChildren, true);
    }
    
    /**
     * Starts collapsed and incomplete with checkState 0.
     */
    public JQNode(String id, String value, String text, boolean hasChildren, boolean showCheck) {
    	this(id, value, text, hasChildren, showCheck, false, false, 0);
    }
    
	public JQNode(String id, String value, String text, boolean hasChildren, boolean showCheck, boolean isExpand, boolean complete, int checkState) {
		this.id = id;
		this.text = text;
		this.value = value;
		
		this.isExpand = isExpand;
		this.hasChildren = hasChildren;
		this.showCheck = showCheck;
		this.complete = complete;
		this.checkState = checkState;
	}
	
	/**
	 * Equality looks only at id, through the null-tolerant ComparatorUtils.equals. Two nodes with
	 * the same id but different text, value or state compare equal.
	 */
	public boolean equals(Object object){
		if(!(object instanceof JQNode)){
			return false;
		}
		JQNode other = (JQNode)object;
		return (ComparatorUtils.equals(this.id, other.id));
	}

    /**
     * Emits one flat object per node, in list order. The keys are spelled "showcheck", "isexpand"
     * and "checkstate" in lower case, but "hasChildren" in camel case. A JSONException during the
     * puts is logged, and the object built so far is still appended, so the output array keeps the
     * same length as the list.
     */
    public static JSONArray toJSONArray(List<JQNode> list) {
		JSONArray treeArray = JSONFactory.createJSON(JSON.ARRAY);

        for(JQNode node : list){
            JSONObject ob = JSONFactory.createJSON(JSON.OBJECT);

            try {
                ob.put("id", node.id);
                ob.put("text", node.text);
                ob.put("value", node.value);
                ob.put("showcheck", node.showCheck);
                ob.put("complete", node.complete);
                ob.put("isexpand", node.isExpand);
                ob.put("checkstate", node.checkState);
                ob.put("hasChildren", node.hasChildren);
            } catch (JSONException e) {
                FRLoggerFactory.getLogger().error(e.getMessage(), e);
            }

            treeArray.put(ob);
        }
        
		return treeArray;
    }

	/**
	 * Tree node that knows its parent, used as input to createTreeNode.
	 */
	public static class QNode {
		protected String id; //id
		protected String parentId; //父亲id
		protected String text;//text
		protected String value;//value
		protected boolean showCheck;//showcheck 是否显示选择框,true显示
		protected int checkState;//checkstate 当前的状态 0unchecked  1checked
		protected boolean isExpand;//isexpand 是否展开节点，true展开  false关闭
		protected boolean hasChildren;//hasChildren 是否有子节点
		
		/**
		 * Defaults value and text to "root", with the defaults of the next constructor.
		 */
		public QNode(String id, String parentId) {
			this(id, parentId,"root","root");
		}
		/**
		 * Defaults to no check box, checkState 1, expanded and having children.
		 */
		public QNode(String id, String parentId,String value, String text) {
			this(id, parentId,value, text, false, 1, true, true);
		}
		public QNode(String id, String parentId,String value, String text, boolean showCheck, int checkState, boolean isExpand, boolean hasChildren) {
			this.id = id;
			this.parentId = parentId;
			this.text = text;
			this.value = value;
			this.showCheck = showCheck;
			this.checkState = checkState;
			this.isExpand = isExpand;
			this.hasChildren = hasChildren;
		}
		public boolean isExpand() {
			return isExpand;
		}
		public void setExpand(boolean isExpand) {
			this.isExpand = isExpand;
		}
		public void setCheckState(int checkState) {
			this.checkState = checkState;
		}
		public String getParentID(){
			return parentId;
		}
		public static JSONArray createTreeNode(List list) throws Exception {
			return createTreeNode(list, true);
		}
		/**
		 * isExpanded reaches Recursion.hasChild and decides whether collapsed nodes still get
		 * their children listed.
		 */
		public static JSONArray createTreeNode(List list, boolean isExpanded) throws Exception {
			return new Recursion().generateJSONArray(list, isExpanded);
		}
	}

	/**
	 * Builds nested JSON from a flat QNode list. Every parent lookup rescans the whole list.
	 */
	private static class Recursion {
		public Recursion() {
		}
		public String generateJSONString(List list) throws Exception {
			return generateJSONString(list, true);
		}
		public String generateJSONString(List list, boolean isExpanded) throws Exception {
			return generateJSONArray(list, isExpanded).toString();
		}
		/**
		 * 生成json格式的数组
		 * @return json格式的数组
		 */
		public JSONArray generateJSONArray(List list, boolean isExpanded) throws Exception {
			JSONArray treeArray = JSONFactory.createJSON(JSON.ARRAY);
			int length = list.size();
			// Only parentless nodes start a subtree, and each is visited in list order. A node
			// whose parentId is set, not "0", and matches no id in the list is never emitted.
			// Elements that are not QNode throw ClassCastException at the cast.
			for (int i = 0; i < length; i++) {
				QNode root = (QNode) list.get(i);
				if (!hasParent(list, root))
					treeArray.put(recursionFn(list, root, isExpanded));
			}
			return treeArray;
		}

		public JSONObject recursionFn(List list, QNode root) throws Exception {
			return recursionFn(list, root, true);
		}

		public JSONObject recursionFn(List list, QNode root, boolean isExpanded) throws Exception {
			// The LinkedHashMap backing, and the createMap override, keep keys in put order, so
			// id, text and the other keys come out before ChildNodes.
			JSONObject ob = new JSONObject(new LinkedHashMap<String, Object>()) {
				protected Map<String, Object> createMap(Map map) {
					return map == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<String, Object>(map);
				}
			};
			// Children are listed when hasChildren is true and either the node is expanded or the
			// caller passed isExpanded false. For example, a node with isExpand false gets
			// ChildNodes only when isExpanded is false. "complete" is written as true in both
			// branches.
			if (hasChild(list, root, isExpanded)) {
				ob.put("id", root.id);
				ob.put("text", root.text);
				ob.put("value", root.value);
				ob.put("showcheck", root.showCheck);
				ob.put("complete", true);
				ob.put("isexpand", root.isExpand);
				ob.put("checkstate", root.checkState);
				ob.put("hasChildren", root.hasChildren);
				JSONArray treeArray = JSONFactory.createJSON(JSON.ARRAY);
				// Children are found by scanning the whole list. The parent links must form a
				// tree, because a node that is its own ancestor would recurse without end.
				List childList = getChildList(list, root);
				for(Iterator iter = childList.iterator(); iter.hasNext();){
					QNode node = (QNode)iter.next();
					treeArray.put(recursionFn(list, node, isExpanded));
				}
				ob.put("ChildNodes", treeArray);
			} else {
				ob.put("id", root.id);
				ob.put("text", root.text);
				ob.put("value", root.value);
				ob.put("showcheck", root.showCheck);
				ob.put("complete", true);
				ob.put("isexpand", root.isExpand);
				ob.put("checkstate", root.checkState);
				ob.put("hasChildren", root.hasChildren);
			}
			return ob;
		}

		/**
		 * Ignores list; same as the three-argument form with isExpanded true.
		 */
		public boolean hasChild(List list, QNode root) {
			return root.hasChildren && root.isExpand;
		}
		
		public boolean hasChild(List list, QNode root, boolean isExpanded) {
			return root.hasChildren && (root.isExpand || !isExpanded);
		}

		/**
		 * A null, empty or "0" parentId marks a root. Any other value, even one matching no node,
		 * counts as having a parent.
		 */
		public boolean hasParent(List list, QNode root) {
			return StringUtils.isNotEmpty(root.parentId) && !ComparatorUtils.equals("0", root.parentId);
		}

		public List getChildList(List list, QNode root) {
			List l = new ArrayList();
			int length = list.size();
			for (int i = 0; i < length; i++) {
				QNode n = (QNode) list.get(i);
				// Keeps list order among siblings. A null id matches children whose parentId is
				// also null.
				if (ComparatorUtils.equals(n.parentId, root.id)) {
					l.add(n);
				}
			}

			return l;
		}
	}

	/**
	 * Value key of a layer and an mv value. hashCode and equals both use the two fields.
	 */
	public static class Node {

		private String layer;
		private Dictionary.MV mv;

		public Node(String layer, Dictionary.MV mv) {
			this.layer = layer;
			this.mv = mv;
		}

		/**
		 * Combines the two hashes as 37 * (37 * 17 + layer) + mv. Both fields must be non-null
		 * here, although equals tolerates nulls.
		 */
		public int hashCode() {
			int result = 17;
			result = 37 * result + layer.hashCode();
			result = 37 * result + mv.hashCode();
			return result;
		}

		public boolean equals(Object object) {
			return object instanceof Node &&
			                ComparatorUtils.equals(((Node) object).layer, layer) &&
			                ComparatorUtils.equals(((Node) object).mv, mv);
		}
	}
}

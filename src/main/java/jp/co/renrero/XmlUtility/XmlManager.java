/*
 * Stores string values under string keys in an XML file shaped as a keychains root holding item
 * elements, each with a key attribute and a text value. Callers set the directory and file name
 * first. Each public operation then calls CreateXMLFile, which creates the directory and an empty
 * keychains document on first use. The operation parses the file into a DOM, searches or edits it,
 * and the writing operations save it back through SaveXML. Nothing is cached between calls, and
 * exceptions are logged and swallowed, so failures appear as null results or silent no-ops.
 */
package jp.co.renrero.XmlUtility;

import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XmlManager {

	/**
	 * Must be set before any file operation; a null name is concatenated as the text "null",
	 * giving "null.xml".
	 */
	private String mFileName = null;
	/**
	 * A null directory makes new File throw, which CreateXMLFile catches, so every operation then
	 * returns early.
	 */
	private String mFileDirectory = null;
	
	public void SetFileName(String _name)
	{
		mFileName = _name;
	}
	
	public void SetFilePath(String _path)
	{
		mFileDirectory = _path;
	}
	
	/**
	 * Returns the file dir/name.xml, creating missing directories and, if the file is absent, a
	 * new file holding only an empty keychains root. Returns null when mkdirs fails or an
	 * exception occurs. Example: directory "d" and name "keys" give "d/keys.xml".
	 */
	public File CreateXMLFile() {
		try {
			File dir = new File(mFileDirectory);
			if (dir.exists() == false) {
				Log.e("CreateXMLFile", dir.getPath() + ": mkdir");
				if (dir.mkdirs() == false) {
					Log.e("CreateXMLFile", dir.getPath() + ":Failed");
					return null;
				}
				Log.e("CreateXMLFile", dir.getPath() + ":Success");
			}

			File file = new File(dir.getPath() + "/" + mFileName + ".xml");
			if (file.exists() == false) {
				Log.e("CreateXMLFile", file.getPath() + ": createNewFile");

	    			if (file.createNewFile() == true) {
		    			Log.e("CreateXMLFile", file.getPath() + ":Success");
		    	
					DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
				        DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
				    		
				        Document document = dbuilder.newDocument();
				        
				        Element root = document.createElement("keychains");
				        document.appendChild(root);

				        SaveXML(document, file);

					return file;
	    			}
		    		// When createNewFile returns false, control falls through and the path is
		    		// still returned, with no root element written.
		    		Log.e("CreateXMLFile", "Create File Failed");
			}
			// An existing file is returned as is; its contents are not checked here.
			Log.e("CreateXMLFile", "Created File");	    		
			return file;
		} catch (Exception e) {
			Log.e("CreateXMLFile", "EXCEPTION");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Serialises the whole document over the file with an identity Transformer; failures are only
	 * logged, so callers cannot tell that a write did not happen.
	 */
	public void SaveXML(Document document, File file) {
		try {
			TransformerFactory tffactory = TransformerFactory.newInstance();
			Transformer transformer = tffactory.newTransformer();
			transformer.transform(new DOMSource(document), new StreamResult(file));
		} catch (Exception e) {
			Log.e("SaveXML", "EXCEPTION");
			e.printStackTrace();
		}
	}

	/**
	 * Parses the file, logs its node structure and writes it back unchanged.
	 */
	public void ShowXML() {
		try {
			File f = CreateXMLFile();
			if (f == null) {
				return ;
			}

			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
		            
		        Document doc = dbuilder.parse(f);
		        // normalize merges adjacent text nodes, so an item's value is read and replaced as
		        // a single text node.
		        doc.normalize();

			scanNodes(doc.getChildNodes());
			SaveXML(doc, f);

		} catch (Exception e) {
			Log.e("ShowXML", "EXCEPTION");
			e.printStackTrace();
		}
	}
	

	/**
	 * Recurses once per nesting level and logs every node's and attribute's name, not its value, at
	 * error level.
	 */
	public void scanNodes(NodeList nodeList) {
		try {
			Log.e("scanNodes", "nodeList");
			for (int idx = 0 ; idx < nodeList.getLength() ; idx++) {
				Node node = nodeList.item(idx);
	 
				String nodeName = node.getNodeName();
				Log.e("scanNodes", "["+idx+"] Name="+nodeName);
	 
				// Only elements carry attributes, so text and other nodes skip the attribute
				// listing.
				if (Node.ELEMENT_NODE == node.getNodeType()) {
					NamedNodeMap attributes = node.getAttributes();
					if (attributes != null) {
						for (int jdx = 0 ; jdx < attributes.getLength() ; jdx++) {
							String attri = attributes.item(jdx).getNodeName();
							Log.e("scanNodes", "["+idx+"] attri["+jdx+"] Name="+attri);
						}
					}
				}
	 
				if (node.hasChildNodes()) {
					Log.e("scanNodes", "go child");
					scanNodes(node.getChildNodes());
					Log.e("scanNodes", "ret child");
				}
			}
		} catch (Exception e) {
			Log.e("scanNodes", "EXCEPTION");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first item element, in document order, whose key attribute equals key, or null.
	 * Only the children of nodeList.item(0) are scanned. Recursion passes a node's child list, so
	 * each deeper level examines only the children of that list's first node. Example: keychains
	 * holding item key="a" with text "1", searched for "a": item(0) is keychains, its first child
	 * is that item, and the key matches, so it is returned.
	 */
	public Node SerchKeyNode(String key, NodeList nodeList) {
		try {
			// An empty list, such as a file without a keychains element, returns null.
			if (nodeList.getLength() > 0) {
				Node node = nodeList.item(0);
				if (node.hasChildNodes()) {
					NodeList itemList = node.getChildNodes();
					for (int idx = 0 ; idx < itemList.getLength() ; idx++) {
						Node itemNode = itemList.item(idx);
						if (itemNode != null) {
							String nodeName = itemNode.getNodeName();
							Log.e("SerchKeyNode", "itemList" + idx +  " :" + nodeName);

								if (Node.ELEMENT_NODE == itemNode.getNodeType()
								&& nodeName.equals("item") == true) {
									NamedNodeMap attributes = itemNode.getAttributes();
									if (attributes != null) {
										for (int jdx = 0 ; jdx < attributes.getLength() ; jdx++) {
											String attri = attributes.item(jdx).getNodeName();
											String attriv = attributes.item(jdx).getNodeValue();
											Log.e("SerchKeyNode", "itemList" + idx +  " :attri" + jdx + " name:" + attri + " value:" + attriv);

											// The match needs the attribute name "key" and an
											// exact, case-sensitive value; with duplicate keys the
											// earlier item wins.
											if (attri.equals("key") == true && attriv.equals(key) == true) {
												// キーを発見
												return itemNode;
											}
										}
									}
								}

							// Descends only if this node was not a match.
							if (itemNode.hasChildNodes()) {
								Log.e("SerchKeyNode", "go child");
								Node retNode = SerchKeyNode(key, itemNode.getChildNodes());
								Log.e("SerchKeyNode", "ret child");
								if (retNode != null) {
									return retNode;
								}
							}

						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("SerchKeyNode", "EXCEPTION");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same search as SerchKeyNode, but the first matching item is detached from the tree and
	 * returned. Later items with the same key stay in place.
	 */
	public Node SerchAndDeleteKeyNode(String key, NodeList nodeList) {
		try {
			if (nodeList.getLength() > 0) {
				Node node = nodeList.item(0);
				if (node.hasChildNodes()) {
					NodeList itemList = node.getChildNodes();
					for (int idx = 0 ; idx < itemList.getLength() ; idx++) {
						Node itemNode = itemList.item(idx);
						if (itemNode != null) {
							String nodeName = itemNode.getNodeName();
							Log.e("SerchAndDeleteKeyNode", "itemList" + idx +  " :" + nodeName);

								if (Node.ELEMENT_NODE == itemNode.getNodeType()
								&& nodeName.equals("item") == true) {
									NamedNodeMap attributes = itemNode.getAttributes();
									if (attributes != null) {
										for (int jdx = 0 ; jdx < attributes.getLength() ; jdx++) {
											String attri = attributes.item(jdx).getNodeName();
											String attriv = attributes.item(jdx).getNodeValue();
											Log.e("SerchAndDeleteKeyNode", "itemList" + idx +  " :attri" + jdx + " name:" + attri + " value:" + attriv);

											if (attri.equals("key") == true && attriv.equals(key) == true) {
												// キーを発見
												node.removeChild(itemNode);
												return itemNode;
											}
										}
									}
								}

							if (itemNode.hasChildNodes()) {
								Log.e("SerchAndDeleteKeyNode", "go child");
								Node retNode = SerchAndDeleteKeyNode(key, itemNode.getChildNodes());
								Log.e("SerchAndDeleteKeyNode", "ret child");
								if (retNode != null) {
									return retNode;
								}
							}

						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("SerchAndDeleteKeyNode", "EXCEPTION");
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Inserts or updates the value stored under key and saves the file. Example: with item a="1",
	 * calling ("b","2") appends a new item b holding "2", while calling ("a","3") changes the text
	 * of a to "3".
	 */
	public void SetKeyChainItem(String key, String item) {
		try {
			Log.e("SetKeyChainItem", "key=" + key);

			File f = CreateXMLFile();
			if (f == null) {
				return ;
			}

			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
		            
		        Document doc = dbuilder.parse(f);
		        doc.normalize();


			NodeList nodeList = doc.getElementsByTagName("keychains");
			if (nodeList != null) {
				Log.e("SetKeyChainItem", "start serchkeynode");
				Node retNode = SerchKeyNode(key, nodeList);
				if (retNode != null) {
					Log.e("SetKeyChainItem", "serch success");
					// Every text child of the found item gets the new value. An item with only
					// non-text children keeps its old content.
					if (retNode.hasChildNodes()) {
						NodeList retChildList = retNode.getChildNodes();
						for (int idx = 0 ; idx < retChildList.getLength() ; idx++) {
							Node retchild = retChildList.item(idx);
							if (retchild.getNodeType() == Node.TEXT_NODE) {
								Log.e("SetKeyChainItem", "text node");
								retchild.setNodeValue(item);
							}
						}
					} else {
						// An empty item receives its first text node here.
						retNode.appendChild(doc.createTextNode(item));
					}
				} else if (nodeList != null) {
					Log.e("SetKeyChainItem", "serch failed");

					// The new item goes at the end of the first keychains element. An empty list
					// makes item(0) null, the append throws, and nothing is saved.
					Node addNode = nodeList.item(0);
					Text addItem = doc.createTextNode(item);

					Element addElement = doc.createElement("item");
					addNode.appendChild(addElement);
					addElement.setAttribute("key", key);
					addElement.appendChild(addItem);
				}

				scanNodes(doc.getChildNodes());
				// The whole document is rewritten, including on the update path.
				SaveXML(doc, f);
			}
		} catch (Exception e) {
			Log.e("SetKeyChainItem", "EXCEPTION");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first text child of the matching item, or null when the key is absent, the item
	 * has no text, or any step fails. Creates an empty file as a side effect when none exists.
	 */
	public String GetKeyChainItem(String key) {
		String retItem = null;
		try {
			Log.d("GetKeyChainItem", "key=" + key);

			File f = CreateXMLFile();
			if (f == null) {
				return retItem;
			}

			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
		            
		        Document doc = dbuilder.parse(f);
		        doc.normalize();


			NodeList nodeList = doc.getElementsByTagName("keychains");
			if (nodeList != null) {
				Log.d("GetKeyChainItem", "start serchkeynode");
				Node retNode = SerchKeyNode(key, nodeList);
				if (retNode != null) {
					Log.d("GetKeyChainItem", "serch success");
					if (retNode.hasChildNodes()) {
						NodeList retChildList = retNode.getChildNodes();
						for (int idx = 0 ; idx < retChildList.getLength() ; idx++) {
							Node retchild = retChildList.item(idx);
							if (retchild.getNodeType() == Node.TEXT_NODE) {
								Log.d("GetKeyChainItem", "text node");
								// Returning here skips the node logging below, so the structure is
								// logged only when no value is found.
								return retchild.getNodeValue();
							}
						}
					}
				}

				scanNodes(doc.getChildNodes());
			}
		} catch (Exception e) {
			Log.e("GetKeyChainItem", "EXCEPTION");
			e.printStackTrace();
		}

		return retItem;
	}

	/**
	 * Removes the first item with this key and saves. The file is rewritten even when nothing
	 * matched, leaving its content as parsed.
	 */
	public void DeleteKeyChainItem(String key) {
		try {
			Log.d("DeleteKeyChainItem", "key=" + key);

			File f = CreateXMLFile();
			if (f == null) {
				return ;
			}

		
			DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
		        DocumentBuilder dbuilder = dbfactory.newDocumentBuilder();
		            
		        Document doc = dbuilder.parse(f);
		        doc.normalize();


			NodeList nodeList = doc.getElementsByTagName("keychains");
			if (nodeList != null) {
				Log.d("DeleteKeyChainItem", "start serchkeynode");
				Node retNode = SerchAndDeleteKeyNode(key, nodeList);
				if (retNode != null) {
					Log.d("DeleteKeyChainItem", "serch success");
				} else {
					Log.d("DeleteKeyChainItem", "serch failed");
				}

				scanNodes(doc.getChildNodes());
				SaveXML(doc, f);
			}
		} catch (Exception e) {
			Log.e("DeleteKeyChainItem", "EXCEPTION");
			e.printStackTrace();
		}
	}
}

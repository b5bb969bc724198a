/*
 * Keeps string values by key in an XML file at <filesDir>/RTD/KeychainServices.xml, shaped as a
 * keychains root holding item elements whose key attribute names an entry and whose text is its
 * value. Every public get, set or delete call first makes sure the file exists through
 * CreateXMLFile and parses it fresh. It then locates the entry with SerchKeyNode or
 * SerchAndDeleteKeyNode and, for writes, serialises the whole document back with SaveXML; nothing
 * is cached between calls. Each method catches and logs its own exceptions, so callers see null or
 * an unchanged file instead of an error.
 */
package org.example.ScriptBridge;

import android.app.Activity;
import android.util.Log;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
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

public class LocalStorage 
{	
	private Activity mActivity;
	
	private String mFileName;
	private String mFileDirectory;
	
	public LocalStorage(Activity ac)
	{		
		mActivity = ac;
	
		mFileName = "KeychainServices";
		mFileDirectory = ac.getFilesDir().getPath() + "/RTD";
	}
	
	/**
	 * Returns the backing file, creating the directory and file if they are absent; it returns
	 * null only when mkdirs fails or an exception is thrown. An existing file is returned as is,
	 * and when createNewFile reports false, control still falls through and returns the file.
	 */
	public File CreateXMLFile()
	{
		File result = null;
		try
		{
			File dir = new File(mFileDirectory);
			if(!dir.exists())
			{
			    Log.e("CreateXMLFile",dir.getPath()+": mkdir");
			    boolean bSuccess = dir.mkdirs();
			    if(!bSuccess)
			    {
			    	Log.e("CreateXMLFile",dir.getPath()+":Failed");
			    	return result;
			    }
			    else
			    {
			    	Log.e("CreateXMLFile",dir.getPath()+":Success");
			    }
			}
			
			File file = new File(dir.getPath() + "/" + mFileName + ".xml");
			if(!file.exists())
			{		
				Log.e("CreateXMLFile",file.getPath()+": createNewFile");
				boolean bSuccess = file.createNewFile();
				if(!bSuccess)
			    {
			    	Log.e("CreateXMLFile","Create File Failed");
			    }
			    else
			    {
			    	Log.e("CreateXMLFile",file.getPath()+":Success");
					//XMLを新規作成する
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// A freshly created file is empty, so an empty keychains root is written
					// before returning; later parses need that root element.
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.newDocument();
					Element root = document.createElement("keychains");
					document.appendChild(root);
					//XMLをファイルに保存
					SaveXML(document, file);
					return file;
			    }				
			}
			Log.e("CreateXMLFile","Created File");
			result = file;
		}
		catch(Exception e)
		{
			Log.e("CreateXMLFile","EXCEPTION");
			e.printStackTrace();		
		}
		return result;
	}
	
	/**
	 * Writes the whole DOM over the file with a default Transformer; failures are only logged, so
	 * callers cannot tell whether the save succeeded.
	 */
	public void SaveXML(Document document,File file)
	{
		try
		{
	        Transformer transformer = TransformerFactory.newInstance().newTransformer();
	        Result result = new StreamResult(file);
	        Source source = new DOMSource(document);
	        transformer.transform(source, result);
		}
		catch(Exception e)
		{
			Log.e("SaveXML","EXCEPTION");
			e.printStackTrace();		
		}
	}
	
	/**
	 * Parses the file, logs its tree through scanNodes, and saves it back with unchanged content.
	 */
	public void ShowXML()
	{
		try
		{
			File file = CreateXMLFile();		
			if(file != null)
			{
				DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = dbfactory.newDocumentBuilder();
				Document document = builder.parse(file);
				document.normalize();
				NodeList nodeList = document.getChildNodes();
				scanNodes(nodeList);				
				SaveXML(document,file);
			}
		}
		catch(Exception e)
		{
			Log.e("ShowXML","EXCEPTION");
			e.printStackTrace();		
		}
	}
	
	/**
	 * Walks the tree depth-first and logs each node's name and, for elements, its attribute names,
	 * recursing into children; it reads the tree without changing it.
	 */
	public void scanNodes(NodeList nodeList)
	{
		try
		{
			Log.e("scanNodes","nodeList");
			for(int i =0;i<nodeList.getLength();i++)
			{
				Node node = nodeList.item(i);
				Log.e("scanNodes","["+i+"] Name="+node.getNodeName());
			
				if(Node.ELEMENT_NODE == node.getNodeType())
				{
					NamedNodeMap namedNodeMap = node.getAttributes();				
					if(namedNodeMap != null)
					{
						for(int j =0;j<namedNodeMap.getLength();j++)
						{
							Log.e("scanNodes","["+i+"] attri["+j+"] Name="+namedNodeMap.item(j).getNodeName());
						}
					}
				}				
				if(node.hasChildNodes())
				{
					Log.e("scanNodes","go child");
					scanNodes(node.getChildNodes());
					Log.e("scanNodes","ret child");
				}
			}
		}
		catch(Exception e)
		{
			Log.e("scanNodes","EXCEPTION");
			e.printStackTrace();		
		}
	}
	
	/**
	 * Treats the first node of nodeList as the container and scans its children for an item
	 * element whose key attribute equals key, returning the first match in document order or null.
	 * For <keychains><item key="a">x</item></keychains> called with the keychains list, item(0) is
	 * the root and its child item key="a" is returned. Recursion passes a node's child list, so
	 * each deeper level scans the children of that list's first node.
	 */
	public Node SerchKeyNode(String key,NodeList nodeList)
	{
		Node result = null;
		try
		{						
			Node keychainsElement = null;
			if(nodeList.getLength() > 0)
			{		
				keychainsElement = nodeList.item(0);
				if(keychainsElement.hasChildNodes())
				{					
					NodeList itemList = keychainsElement.getChildNodes();
					for(int i=0;i<itemList.getLength();i++)
					{
						Node item = itemList.item(i);
						if(item != null)
						{	
							String itemName = item.getNodeName();
							Log.e("SerchKeyNode","itemList" + i + " :" + itemName );
							if(item.getNodeType() == Node.ELEMENT_NODE && itemName.equals("item"))
							{
								NamedNodeMap namedNodeMap = item.getAttributes();				
								if(namedNodeMap != null)
								{
									for(int j=0;j<namedNodeMap.getLength();j++)
									{
										String name = namedNodeMap.item(j).getNodeName();
										String value = namedNodeMap.item(j).getNodeValue();
										Log.e("SerchKeyNode","itemList" + i + " :attri" + j + " name:" + name +" value:" + value );
										// Only an attribute named exactly key is compared; other
										// attributes on the item are ignored.
										if(name.equals("key") && value.equals(key))
										{
											result = item;
											return result;
										}
									}
								}
							}
							
							if(item.hasChildNodes())
							{
								Log.e("SerchKeyNode","go child");
								result = SerchKeyNode(key,item.getChildNodes());
								Log.e("SerchKeyNode","ret child");
								if(result != null)
								{
									return result;
								}
							}
						}						
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e("SerchKeyNode","EXCEPTION");
			e.printStackTrace();		
		}
		return result;
	}
	
	/**
	 * Follows the same walk as SerchKeyNode, but the first matching item is detached from the node
	 * used as container at that level, which is its parent, and the detached node is returned; the
	 * document is not saved here.
	 */
	public Node SerchAndDeleteKeyNode(String key,NodeList nodeList)
	{
		Node result = null;
		try
		{						
			Node keychainsElement = null;
			if(nodeList.getLength() > 0)
			{		
				keychainsElement = nodeList.item(0);
				if(keychainsElement.hasChildNodes())
				{					
					NodeList itemList = keychainsElement.getChildNodes();
					for(int i=0;i<itemList.getLength();i++)
					{
						Node item = itemList.item(i);
						if(item != null)
						{	
							String itemName = item.getNodeName();
							Log.e("SerchAndDeleteKeyNode","itemList" + i + " :" + itemName );
							if(item.getNodeType() == Node.ELEMENT_NODE && itemName.equals("item"))
							{
								NamedNodeMap namedNodeMap = item.getAttributes();				
								if(namedNodeMap != null)
								{
									for(int j=0;j<namedNodeMap.getLength();j++)
									{
										String name = namedNodeMap.item(j).getNodeName();
										String value = namedNodeMap.item(j).getNodeValue();
										Log.e("SerchAndDeleteKeyNode","itemList" + i + " :attri" + j + " name:" + name +" value:" + value );
										if(name.equals("key") && value.equals(key))
										{
											// The loop returns right after removal, so the shift
											// in itemList caused by removeChild is never observed.
											keychainsElement.removeChild(item);
											result = item;
											return result;
										}
									}
								}
							}
							
							if(item.hasChildNodes())
							{
								Log.e("SerchAndDeleteKeyNode","go child");
								result = SerchAndDeleteKeyNode(key,item.getChildNodes());
								Log.e("SerchAndDeleteKeyNode","ret child");
								if(result != null)
								{
									return result;
								}
							}
						}						
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e("SerchAndDeleteKeyNode","EXCEPTION");
			e.printStackTrace();		
		}
		return result;
	}
	
	/**
	 * Inserts or updates the value for key, then saves the whole document.
	 */
	public void SetKeyChainItem(String key,String item)
	{				
		Log.e("SetKeyChainItem", "key="+key);
		try
		{
			File file = CreateXMLFile();
			if(file != null)
			{					
				DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = dbfactory.newDocumentBuilder();
				Document document = builder.parse(file);
				document.normalize();
				// Holds all keychains elements in document order; the first is the root written by
				// CreateXMLFile.
				NodeList keychainsList = document.getElementsByTagName("keychains");
				if(keychainsList != null)
				{
					Log.e("SetKeyChainItem","start serchkeynode");
					Node foundNode = SerchKeyNode(key,keychainsList);
					if(foundNode != null)
					{
						Log.e("SetKeyChainItem","serch success");
						
						if(foundNode.hasChildNodes())
						{
							// After normalize, adjacent text is merged, so usually one text child
							// is rewritten; every text child found gets the new value.
							NodeList foundChildList = foundNode.getChildNodes();
							for(int i=0;i<foundChildList.getLength();i++)
							{
								Node foundChild = foundChildList.item(i);								
								if(foundChild.getNodeType() == Node.TEXT_NODE)
								{
									Log.e("SetKeyChainItem", "text node");
									foundChild.setNodeValue(item);
								}
							}
						}
						else
						{
							// An item with no children, such as <item key="k"/>, receives its
							// value as a new text node.
							foundNode.appendChild(document.createTextNode(item));
						}								
					}
					else
					{								
						if(keychainsList != null)
						{
							Log.e("SetKeyChainItem","serch failed");					
							// A missing key gets a new item appended to the first keychains
							// element; if there is none, item(0) is null, the append throws, and
							// the catch leaves the file unsaved.
							Node keychainNode = keychainsList.item(0);	
							Text text = document.createTextNode(item);
							Element itemElement = document.createElement("item");
							keychainNode.appendChild(itemElement);
							itemElement.setAttribute("key", key);
							itemElement.appendChild(text);
						}
					}
					scanNodes(document.getChildNodes());				
					SaveXML(document, file);
				}
			}
		}
		catch(Exception e)
		{
			Log.e("SetKeyChainItem","EXCEPTION");
			e.printStackTrace();					
		}
	}
	
	/**
	 * Returns the text of the first text child of the matching item, or null when the file is
	 * unavailable, the key is absent, the item has no text child, or parsing fails.
	 */
	public String GetKeyChainItem(String key)
	{		
		String result = null;
		Log.e("GetKeyChainItem", "key="+key);
		try
		{
			File file = CreateXMLFile();
			if(file != null)
			{					
				DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = dbfactory.newDocumentBuilder();
				Document document = builder.parse(file);
				document.normalize();
				NodeList keychainsList = document.getElementsByTagName("keychains");
				if(keychainsList != null)
				{
					Log.e("GetKeyChainItem","start serchkeynode");
					Node foundNode = SerchKeyNode(key,keychainsList);
					if(foundNode != null)
					{
						Log.e("GetKeyChainItem","serch success");
						
						if(foundNode.hasChildNodes())
						{
							NodeList foundChildList = foundNode.getChildNodes();
							for(int i=0;i<foundChildList.getLength();i++)
							{
								Node foundChild = foundChildList.item(i);								
								if(foundChild.getNodeType() == Node.TEXT_NODE)
								{
									Log.e("GetKeyChainItem", "text node");
									result = foundChild.getNodeValue();
									return result;
								}
							}
						}								
					}					
					// Reached only when no text value was returned, so the tree is logged only on
					// the miss path.
					scanNodes(document.getChildNodes());					
				}
			}
		}
		catch(Exception e)
		{
			Log.e("GetKeyChainItem","EXCEPTION");
			e.printStackTrace();					
		}
		return result;
	}
	
	/**
	 * Removes the first item whose key matches and saves the document whether or not anything was
	 * removed.
	 */
	public void DeleteKeyChainItem(String key)
	{		
		Log.e("DeleteKeyChainItem", "key="+key);
		try
		{	
			File file = CreateXMLFile();
			if(file != null)
			{					
				DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = dbfactory.newDocumentBuilder();
				Document document = builder.parse(file);
				document.normalize();				
				
				NodeList keychainsList = document.getElementsByTagName("keychains");
				if(keychainsList != null)
				{
					Log.e("DeleteKeyChainItem","start serchkeynode");
					Node deletedNode = SerchAndDeleteKeyNode(key,keychainsList);
					if(deletedNode != null)
					{
						Log.e("DeleteKeyChainItem","serch success");
					}
					else
					{
						Log.e("DeleteKeyChainItem","serch failed");
					}
					scanNodes(document.getChildNodes());				
					SaveXML(document, file);
				}
			}
		}
		catch(Exception e)
		{
			Log.e("DeleteKeyChainItem","EXCEPTION");
			e.printStackTrace();					
		}
	}
}

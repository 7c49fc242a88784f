package com.zoho.zohobox;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zoho.creator.jframework.ActionType;
import com.zoho.creator.jframework.ZCAction;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCPage;
import com.zoho.creator.jframework.ZOHOCreator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Builds views from the markup the server sends for page components and for the custom record
 * layouts of reports.
 *
 * A page is {@code <page>} holding one {@code <layout>} per device and orientation (attributes
 * device="phone|tablet", orientation="portrait|landscape", both optional: phone, portrait). A
 * custom record layout is one {@code <layout>}. A layout stacks its elements vertically:
 * <ul>
 * <li>{@code <row>}: its elements side by side, sharing the width by their weight;</li>
 * <li>{@code <column>}: its elements stacked;</li>
 * <li>{@code <text>}: the element's text; size (sp), color (#rrggbb), style (a ProximaNovaTextStyle
 * name: normal, bold, light, semiBold ...), align (left|center|right); in a record layout
 * fields="Field1|Field2" shows those fields' values of the record, joined by separator (", ");</li>
 * <li>{@code <image>}: the picture at src, or in a record layout the image field named by fields;
 * height (dp, 120);</li>
 * <li>pages only: {@code <button>} with function="name" and params="a,b" runs that page function,
 * with url="..." (and window, "New window") opens the URL; {@code <report link="..." name="...">} and
 * {@code <form link="..." name="...">} show that report or form of the application (one of them per
 * page), height (dp, 400); {@code <panel>} stacks its elements in a fragment of its own.</li>
 * </ul>
 * Every element may have id, weight (in a row, 1), height (dp), padding (dp) and bgcolor (#rrggbb).
 */
public class ZohoMarkUpBuilder {

	private ActionBarActivity activity = null;
	private PageFragment pageFragment = null;
	private HashMap<Integer, Object> customLayoutBuilderObjectMap = new HashMap<Integer, Object>();

	public void setActivity(ActionBarActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each entry is set as a tag (key = tag id) on every view built after this call, so a view
	 * can tell which record, position and report it was built for.
	 */
	public void setCustomLayoutBuilderObjectMap(HashMap<Integer, Object> customLayoutBuilderObjectMap) {
		this.customLayoutBuilderObjectMap = customLayoutBuilderObjectMap;
	}

	/**
	 * Builds every layout of the page into the page's custom views map (keys "phone_portrait",
	 * "tablet_landscape" ...) and returns the one for this device and orientation (else the
	 * portrait one of this device, else the phone one).
	 */
	public View buildUI(ZCPage page, PageFragment pageFragment) throws MarkUpException {
		this.pageFragment = pageFragment;
		Element root = parse(page.getXmlStringForPage());
		if (LayoutTagsType.getTagType(root.getNodeName()) != LayoutTagsType.PAGE) {
			throw new MarkUpException("The page markup must start with <page>", getXPath(root));
		}
		HashMap<String, View> customViewsMap = page.getCustomViewsMap();
		customViewsMap.clear();
		NodeList layoutNodes = root.getChildNodes();
		for (int i = 0; i < layoutNodes.getLength(); i++) {
			Node layoutNode = layoutNodes.item(i);
			if (layoutNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (LayoutTagsType.getTagType(layoutNode.getNodeName()) != LayoutTagsType.LAYOUT) {
				throw new MarkUpException("<page> may hold only <layout> elements", getXPath(layoutNode));
			}
			String device = getChoiceAttribute(layoutNode, "device", "phone", "tablet");
			String orientation = getChoiceAttribute(layoutNode, "orientation", "portrait", "landscape");
			customViewsMap.put(device + "_" + orientation, buildPageLayout(layoutNode));
		}
		if (customViewsMap.isEmpty()) {
			throw new MarkUpException("The page has no <layout>", getXPath(root));
		}
		Resources resources = activity.getResources();
		String device = resources.getBoolean(R.bool.isTab) ? "tablet" : "phone";
		String orientation = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		String[] keys = { device + "_" + orientation, device + "_portrait", "phone_" + orientation, "phone_portrait" };
		for (String key : keys) {
			if (customViewsMap.containsKey(key)) {
				return customViewsMap.get(key);
			}
		}
		return customViewsMap.values().iterator().next();
	}

	/**
	 * Builds a custom record layout. With isRecordListing the view is a list row: the layout is the
	 * only child of a frame, so adapters find it as child 0; else it is shown whole in a scroll
	 * view (record summary). Without an activity nothing is built: the markup is only checked
	 * (the report does this while it loads) and null is returned.
	 */
	public View buildUI(String layoutMarkup, boolean isRecordListing) throws MarkUpException {
		Element root = parse(layoutMarkup);
		if (LayoutTagsType.getTagType(root.getNodeName()) != LayoutTagsType.LAYOUT) {
			throw new MarkUpException("The layout markup must start with <layout>", getXPath(root));
		}
		if (activity == null) {
			checkChildElements(root, true);
			return null;
		}
		LinearLayout layoutView = new LinearLayout(activity);
		layoutView.setOrientation(LinearLayout.VERTICAL);
		addChildViews(root, layoutView, 0, true);
		tagView(layoutView);
		ViewGroup container = isRecordListing ? new FrameLayout(activity) : new ScrollView(activity);
		container.addView(layoutView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tagView(container);
		return container;
	}

	/**
	 * The view for one element of a layout, with its layout parameters for parent, or null for a
	 * node that is not an element (text between elements, comments). level is the nesting depth
	 * below the layout (0 = its own elements). In a record layout only row, column, text and
	 * image may stand.
	 */
	public View getViewToBeAdded(LayoutTagsType tagType, Node node, int level, LinearLayout parent, boolean isRecordLayout) throws MarkUpException {
		if (node.getNodeType() != Node.ELEMENT_NODE) {
			return null;
		}
		checkElement(tagType, node, isRecordLayout);
		View view;
		switch (tagType) {
		case ROW:
		case COLUMN:
			LinearLayout stack = new LinearLayout(activity);
			stack.setOrientation(tagType == LayoutTagsType.ROW ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
			addChildViews(node, stack, level + 1, isRecordLayout);
			view = stack;
			break;
		case TEXT:
			view = buildText(node);
			break;
		case IMAGE:
			view = buildImage(node);
			break;
		case BUTTON:
			view = buildButton(node);
			break;
		case REPORT:
		case FORM:
			view = buildComponentContainer(node, tagType);
			break;
		default:
			view = buildFragmentContainer(View.generateViewId(), new BuildFragmentWithView(this, node), null);
			break;
		}
		String id = getAttribute(node, "id", null);
		if (id != null) {
			view.setTag(R.id.individual_view_id_tag, id);
		}
		String bgColor = getAttribute(node, "bgcolor", null);
		if (bgColor != null) {
			view.setBackgroundColor(parseColor(node, bgColor));
		}
		if (getAttribute(node, "padding", null) != null) {
			int padding = dpToPx(getNumberAttribute(node, "padding", 0));
			view.setPadding(padding, padding, padding, padding);
		}

		int defaultHeight = 0;
		if (tagType == LayoutTagsType.IMAGE) {
			defaultHeight = 120;
		} else if (tagType == LayoutTagsType.REPORT || tagType == LayoutTagsType.FORM) {
			defaultHeight = 400;
		}
		int heightDp = getNumberAttribute(node, "height", defaultHeight);
		int height = heightDp > 0 ? dpToPx(heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams params;
		if (parent.getOrientation() == LinearLayout.HORIZONTAL) {
			params = new LinearLayout.LayoutParams(0, height, getNumberAttribute(node, "weight", 1));
		} else {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		if (level == 0 && !isRecordLayout) {
			int margin = dpToPx(8);
			params.setMargins(margin, margin, margin, margin);
		}
		view.setLayoutParams(params);
		tagView(view);
		return view;
	}

	private View buildPageLayout(Node layoutNode) throws MarkUpException {
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		addChildViews(layoutNode, content, 0, false);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(activity);
		swipeRefreshLayout.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		swipeRefreshLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Pulling the page down loads it again.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageFragment.reloadFragment(swipeRefreshLayout);
			}
		});
		tagView(content);
		tagView(scrollView);
		tagView(swipeRefreshLayout);
		return swipeRefreshLayout;
	}

	private void addChildViews(Node node, LinearLayout container, int level, boolean isRecordLayout) throws MarkUpException {
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			View childView = getViewToBeAdded(LayoutTagsType.getTagType(childNode.getNodeName()), childNode, level, container, isRecordLayout);
			if (childView != null) {
				container.addView(childView);
			}
		}
	}

	private View buildText(Node node) throws MarkUpException {
		ProximaNovaTextView textView = new ProximaNovaTextView(activity, null);
		textView.setText(node.getTextContent().trim());
		textView.setTextStyle(getTextStyle(node));
		int size = getNumberAttribute(node, "size", 0);
		if (size > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
		String color = getAttribute(node, "color", null);
		if (color != null) {
			textView.setTextColor(parseColor(node, color));
		}
		String align = getChoiceAttribute(node, "align", "left", "center", "right");
		if (align.equals("center")) {
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
		} else if (align.equals("right")) {
			textView.setGravity(Gravity.RIGHT);
		}
		String fields = getAttribute(node, "fields", null);
		if (fields != null) {
			textView.setTag(R.id.field_names_tag, fields);
			textView.setTag(R.id.field_names_separator_tag, getAttribute(node, "separator", ", "));
		}
		return textView;
	}

	private View buildImage(Node node) {
		CustomRelativeLayout imageLayout = new CustomRelativeLayout(activity);
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String fields = getAttribute(node, "fields", null);
		String src = getAttribute(node, "src", "");
		// Marks the image as part of a custom layout, so the downloader leaves its clicks alone.
		imageView.setTag(R.id.imgview_customlayout_tag, fields != null ? fields : src);
		imageLayout.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (fields != null) {
			imageLayout.setTag(R.id.field_names_tag, fields);
		}
		if (!src.isEmpty()) {
			MCImageDownloaderTask task = new MCImageDownloaderTask(imageView, activity);
			Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.imagedrawable);
			imageView.setImageDrawable(new MCRecordListAdapter.AsyncDrawable(activity.getResources(), placeholder, task));
			task.execute(src);
		} else {
			imageView.setImageResource(R.drawable.imagedrawable);
		}
		return imageLayout;
	}

	private View buildButton(Node node) {
		final String label = node.getTextContent().trim();
		final String functionName = getAttribute(node, "function", null);
		final String params = getAttribute(node, "params", "");
		final String url = getAttribute(node, "url", null);
		final String windowType = getAttribute(node, "window", "New window");
		Button button = new Button(activity);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (functionName != null) {
					// The page fragment runs the function and shows its answer.
					ZCAction action = new ZCAction(ActionType.CUSTOM_FUNCTION, functionName);
					action.setCustomFunctionName(functionName);
					action.setContentString(params);
					action.setPageActionDisplayName(label);
					pageFragment.setActionToBeExecuted(action);
					pageFragment.setState(PageFragment.EXECUTE_CUSTOM_FUNCTION);
					new ZCAsyncTask(pageFragment).execute();
				} else {
					// 19: the page fragment reloads the page when the opened screen asks for it.
					MobileUtil.openUrl(url, activity, pageFragment.getZohoUser(), windowType, 19);
				}
			}
		});
		return button;
	}

	/**
	 * A report or form of the page's application, shown in a child fragment of the page whose
	 * container id the page derives from the component's link name.
	 */
	private View buildComponentContainer(Node node, LayoutTagsType tagType) {
		String linkName = getAttribute(node, "link", "");
		String name = getAttribute(node, "name", linkName);
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		ZCComponent component = new ZCComponent(zcApp.getAppOwner(), zcApp.getAppLinkName(), tagType == LayoutTagsType.REPORT ? "view" : "form", name, linkName, 0);
		Fragment fragment = tagType == LayoutTagsType.REPORT ? new ViewFragment() : new FormFragment();
		return buildFragmentContainer(pageFragment.getIntegerValueForID(linkName), fragment, component);
	}

	/**
	 * A frame that holds fragment as a child fragment of the page while the frame is on screen:
	 * the fragment is added when the frame is attached (the page swaps layouts on rotation) and
	 * removed when it is detached. A component fragment loads the current component, so that is
	 * set just before it is added.
	 */
	private View buildFragmentContainer(int containerId, final Fragment fragment, final ZCComponent component) {
		final FrameLayout container = new FrameLayout(activity);
		container.setId(containerId);
		container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				container.post(new Runnable() {
					@Override
					public void run() {
						addChildFragment(container, fragment, component);
					}
				});
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				if (fragment.isAdded() && pageFragment.isAdded() && !pageFragment.getChildFragmentManager().isDestroyed()) {
					pageFragment.getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
				}
			}
		});
		return container;
	}

	private void addChildFragment(FrameLayout container, Fragment fragment, ZCComponent component) {
		if (!container.isAttachedToWindow() || fragment.isAdded() || !pageFragment.isAdded() || pageFragment.getView() == null
				|| pageFragment.getChildFragmentManager().isDestroyed()) {
			return;
		}
		int containerId = container.getId();
		// The views of the page's previous load stay a moment longer (see PageFragment): they give
		// up this id, and their fragment goes.
		View other = pageFragment.getView().findViewById(containerId);
		while (other != null && other != container) {
			other.setId(View.NO_ID);
			other = pageFragment.getView().findViewById(containerId);
		}
		FragmentManager fragmentManager = pageFragment.getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment oldFragment = fragmentManager.findFragmentById(containerId);
		if (oldFragment != null) {
			transaction.remove(oldFragment);
		}
		transaction.add(containerId, fragment);
		if (component != null) {
			ZOHOCreator.setCurrentComponent(component);
			pageFragment.setViewFragmentId(containerId);
		}
		transaction.commitNowAllowingStateLoss();
	}

	private void tagView(View view) {
		for (Map.Entry<Integer, Object> entry : customLayoutBuilderObjectMap.entrySet()) {
			view.setTag(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Checks the elements below node as getViewToBeAdded would, without building anything.
	 */
	private void checkChildElements(Node node, boolean isRecordLayout) throws MarkUpException {
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				LayoutTagsType tagType = LayoutTagsType.getTagType(childNode.getNodeName());
				checkElement(tagType, childNode, isRecordLayout);
				if (tagType == LayoutTagsType.ROW || tagType == LayoutTagsType.COLUMN || tagType == LayoutTagsType.PANEL) {
					checkChildElements(childNode, isRecordLayout);
				}
			}
		}
	}

	/**
	 * Throws for an element that may not stand here or whose attributes are wrong.
	 */
	private void checkElement(LayoutTagsType tagType, Node node, boolean isRecordLayout) throws MarkUpException {
		if (tagType == null) {
			throw new MarkUpException("Unknown element <" + node.getNodeName() + ">", getXPath(node));
		}
		if (tagType == LayoutTagsType.PAGE || tagType == LayoutTagsType.LAYOUT) {
			throw new MarkUpException("<" + node.getNodeName() + "> may not stand inside a layout", getXPath(node));
		}
		if (isRecordLayout && (tagType == LayoutTagsType.BUTTON || tagType == LayoutTagsType.REPORT || tagType == LayoutTagsType.FORM || tagType == LayoutTagsType.PANEL)) {
			throw new MarkUpException("<" + node.getNodeName() + "> may stand only in a page", getXPath(node));
		}
		if (tagType == LayoutTagsType.BUTTON && getAttribute(node, "function", null) == null && getAttribute(node, "url", null) == null) {
			throw new MarkUpException("<button> needs a function or a url", getXPath(node));
		}
		if ((tagType == LayoutTagsType.REPORT || tagType == LayoutTagsType.FORM) && getAttribute(node, "link", "").isEmpty()) {
			throw new MarkUpException("<" + node.getNodeName() + "> needs a link", getXPath(node));
		}
		getNumberAttribute(node, "padding", 0);
		getNumberAttribute(node, "height", 0);
		getNumberAttribute(node, "weight", 1);
		getNumberAttribute(node, "size", 0);
		String bgColor = getAttribute(node, "bgcolor", null);
		if (bgColor != null) {
			parseColor(node, bgColor);
		}
		String color = getAttribute(node, "color", null);
		if (color != null) {
			parseColor(node, color);
		}
		getChoiceAttribute(node, "align", "left", "center", "right");
		getTextStyle(node);
	}

	private Element parse(String markup) throws MarkUpException {
		if (markup == null || markup.trim().isEmpty()) {
			throw new MarkUpException("The markup is empty", "/");
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(markup)));
			return document.getDocumentElement();
		} catch (SAXException e) {
			throw new MarkUpException("The markup is not well-formed XML: " + e.getMessage(), "/");
		} catch (IOException e) {
			throw new MarkUpException(e.getMessage(), "/");
		} catch (ParserConfigurationException e) {
			throw new MarkUpException(e.getMessage(), "/");
		}
	}

	/**
	 * The element's path from the root, each step with its 1-based position among the siblings
	 * of its name, e.g. "/page/layout[1]/row[2]".
	 */
	private String getXPath(Node node) {
		StringBuilder xPath = new StringBuilder();
		while (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			Node parentNode = node.getParentNode();
			String step = "/" + node.getNodeName();
			if (parentNode != null && parentNode.getNodeType() == Node.ELEMENT_NODE) {
				int position = 1;
				for (Node sibling = node.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling()) {
					if (sibling.getNodeType() == Node.ELEMENT_NODE && sibling.getNodeName().equals(node.getNodeName())) {
						position++;
					}
				}
				step = step + "[" + position + "]";
			}
			xPath.insert(0, step);
			node = parentNode;
		}
		return xPath.toString();
	}

	private String getAttribute(Node node, String name, String defaultValue) {
		Node attribute = node.getAttributes().getNamedItem(name);
		return attribute != null ? attribute.getNodeValue() : defaultValue;
	}

	private int getNumberAttribute(Node node, String name, int defaultValue) throws MarkUpException {
		String value = getAttribute(node, name, null);
		if (value == null) {
			return defaultValue;
		}
		try {
			int number = Integer.parseInt(value.trim());
			if (number < 0) {
				throw new NumberFormatException();
			}
			return number;
		} catch (NumberFormatException e) {
			throw new MarkUpException("The " + name + " must be a whole number of 0 or more, not \"" + value + "\"", getXPath(node));
		}
	}

	private String getChoiceAttribute(Node node, String name, String... choices) throws MarkUpException {
		String value = getAttribute(node, name, choices[0]);
		for (String choice : choices) {
			if (choice.equals(value)) {
				return value;
			}
		}
		throw new MarkUpException("Unknown " + name + " \"" + value + "\"", getXPath(node));
	}

	private int parseColor(Node node, String color) throws MarkUpException {
		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			throw new MarkUpException("Unknown colour \"" + color + "\"", getXPath(node));
		}
	}

	private ProximaNovaTextStyle getTextStyle(Node node) throws MarkUpException {
		String style = getAttribute(node, "style", ProximaNovaTextStyle.NORMAL.getName());
		for (ProximaNovaTextStyle textStyle : ProximaNovaTextStyle.values()) {
			if (textStyle.getName().equals(style)) {
				return textStyle;
			}
		}
		throw new MarkUpException("Unknown style \"" + style + "\"", getXPath(node));
	}

	private int dpToPx(int dp) {
		return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
	}
}

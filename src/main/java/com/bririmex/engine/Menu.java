/*
 * Reads a menu description from a config file into pages of items, lays the items out on a grid
 * scaled to the screen, draws the current page and turns pointer moves and releases into actions.
 * load reads the file through the core, builds m_pages with the recursive loadItems, then calls
 * resize, which picks a square cell size and writes each item's pixel rectangle. draw,
 * drawBackground, mouseMove and mouseRelease all work on m_pages[m_page]. mouseMove stores the hit
 * item's id in m_currentId and mouseRelease consumes it, so a release only acts on the item last
 * hit by a move. Sound and vibration state live here and choose which image toggle items draw.
 */
package com.bririmex.engine;

public class Menu {
	static final String TAG = "Menu";
	/**
	 * Defaults describe a vertical grid of 30 rows by 20 columns; the screen size and m_cellSize
	 * stay zero until load and resize set them.
	 */
	Menu(Core core) {
		m_core = core;
		m_rows = 30;
		m_columns = 20;
		m_currentId = -1;
		m_sound = 0;
		m_vibration = false;
		backgroundMode = BackgroundMode.NONE;
		orientation = Orientation.VERTICAL;
	}
	
	static enum AlignX {
		LEFT,
		CENTER,
		RIGHT
	}
	
	static enum AlignY {
		TOP,
		MIDDLE,
		BOTTOM
	}
	
	/**
	 * Each to... converter compares case-insensitively and, for an unknown word, logs an error and
	 * returns a fallback value instead of failing.
	 */
	BackgroundMode toBackgroundMode(String s) {
		BackgroundMode ret;
		if (s.equalsIgnoreCase("FIT")) {
			ret = BackgroundMode.FIT;
		} else if (s.equalsIgnoreCase("REPEAT")) {
			ret = BackgroundMode.REPEAT;
		} else if (s.equalsIgnoreCase("NONE")) {
			ret = BackgroundMode.NONE;
		} else {
			Core.logE(TAG, "Unknown background mode (" + s + ")");
			ret = BackgroundMode.NONE;
		}
		return ret;
	}
	
	Orientation toOrientation(String s) {
		Orientation ret;
		if (s.equalsIgnoreCase("HORIZONTAL")) {
			ret = Orientation.HORIZONTAL;
		} else if (s.equalsIgnoreCase("VERTICAL")) {
			ret = Orientation.VERTICAL;
		} else {
			Core.logE(TAG, "Unknown orientation (" + s + ")");
			ret = Orientation.VERTICAL;
		}
		return ret;
	}
	
	PageType toPageType(String s) {
		PageType ret;
		if (s.equalsIgnoreCase("PAGE")) {
			ret = PageType.PAGE;
		} else {
			Core.logE(TAG, "Unknown page type (" + s + ")");
			ret = PageType.PAGE;
		}
		return ret;
	}
	
	AlignX toAlignX(String s) {
		AlignX ret;
		if (s.equalsIgnoreCase("LEFT")) {
			ret = AlignX.LEFT;
		} else if (s.equalsIgnoreCase("CENTER")) {
			ret = AlignX.CENTER;
		} else if (s.equalsIgnoreCase("RIGHT")) {
			ret = AlignX.RIGHT;
		} else {
			Core.logE(TAG, "Unknown align x (" + s + ")");
			ret = AlignX.CENTER;
		}
		return ret;
	}
	
	AlignY toAlignY(String s) {
		AlignY ret;
		if (s.equalsIgnoreCase("TOP")) {
			ret = AlignY.TOP;
		} else if (s.equalsIgnoreCase("MIDDLE")) {
			ret = AlignY.MIDDLE;
		} else if (s.equalsIgnoreCase("BOTTOM")) {
			ret = AlignY.BOTTOM;
		} else {
			Core.logE(TAG, "Unknown align y (" + s + ")");
			ret = AlignY.MIDDLE;
		}
		return ret;
	}

	static enum ItemType {
		IMAGE,
		BUTTON,
		SET_PAGE,
		EXIT,
		VIBRATION,
		SHARE,
		UNLOCK,
		SOUND,
		SOUND_FX,
		LEADERBOARD,
		LIST
	}
	
	ItemType toItemType(String s) {
		ItemType ret;
		if (s.equalsIgnoreCase("IMAGE")) {
			ret = ItemType.IMAGE;
		} else if (s.equalsIgnoreCase("BUTTON")) {
			ret = ItemType.BUTTON;
		} else if (s.equalsIgnoreCase("SET_PAGE")) {
			ret = ItemType.SET_PAGE;
		} else if (s.equalsIgnoreCase("EXIT")) {
			ret = ItemType.EXIT;
		} else if (s.equalsIgnoreCase("VIBRATION")) {
			ret = ItemType.VIBRATION;
		} else if (s.equalsIgnoreCase("SHARE")) {
			ret = ItemType.SHARE;
		} else if (s.equalsIgnoreCase("UNLOCK")) {
			ret = ItemType.UNLOCK;
		} else if (s.equalsIgnoreCase("SOUND")) {
			ret = ItemType.SOUND;
		} else if (s.equalsIgnoreCase("SOUND_FX")) {
			ret = ItemType.SOUND_FX;
		} else if (s.equalsIgnoreCase("LEADERBOARD")) {
			ret = ItemType.LEADERBOARD;
		} else if (s.equalsIgnoreCase("LIST")) {
			ret = ItemType.LIST;
		} else {
			Core.logE(TAG, "Unknown item type (" + s + ")");
			ret = ItemType.IMAGE;
		}
		return ret;
	}
	
	static enum ItemMode {
		FILL,
		CENTER_IMG,
		FILL_WIDTH,
		FILL_HEIGHT
	}
	
	/**
	 * The config word "CENTER" maps to CENTER_IMG, which is also the fallback and loadItems'
	 * default mode.
	 */
	ItemMode toItemMode(String s) {
		ItemMode ret;
		if (s.equalsIgnoreCase("FILL")) {
			ret = ItemMode.FILL;
		} else if (s.equalsIgnoreCase("CENTER")) {
			ret = ItemMode.CENTER_IMG;
		} else if (s.equalsIgnoreCase("FILL_WIDTH")) {
			ret = ItemMode.FILL_WIDTH;
		} else if (s.equalsIgnoreCase("FILL_HEIGHT")) {
			ret = ItemMode.FILL_HEIGHT;
		} else {
			Core.logE(TAG, "Unknown item mode (" + s + ")");
			ret = ItemMode.CENTER_IMG;
		}
		return ret;
	}
	
	void load(String file) {
		// The page is reset before reading, so if the file can't be read the old pages stay loaded
		// but the first one is shown.
		m_page = 0;
		byte[] content = m_core.readBinFile(file);
		if (content == null) {
			return;
		}
		ConfigParser.ConfigValue value = m_config.load(new String(content));
		layer = value.toString("Layer", "images");
		if (layer.length() < 1) {
			Core.logE(TAG, "Missing layer info");
		}
		// The layer is still loaded after a missing-layer error, using whatever string was read.
		m_core.loadImageLayer(layer);
		backgroundMode = toBackgroundMode(value.toString("BackgroundMode", "FIT"));
		background = new TextureRegion();
		if (value.contains("Background")) {
			background = m_core.loadImage(value.toString("Background", ""));
			// Images of 3 pixels or less in either dimension are not shrunk; drawBGImage skips
			// images narrower than 3.
			if (background.getWidth() > 3 && background.getHeight() > 3) {
				background.shrink(3);
			}
		}
		orientation = toOrientation(value.toString("Orientation", "VERTICAL"));
		// The default grid swaps with orientation: horizontal menus default to 20 rows by 30
		// columns.
		if (orientation == Orientation.HORIZONTAL) {
			m_rows = value.toInt("Rows", 20);
			m_columns = value.toInt("Columns", 30);
		} else {
			m_rows = value.toInt("Rows", 30);
			m_columns = value.toInt("Columns", 20);
		}
		m_cellSize = value.toInt("CellSize", 30);
		// This pass applies the new grid to the pages still held from before; the resize at the
		// end lays out the freshly loaded pages.
		resize(m_width, m_height);
		// Ids restart at 1, so they never collide with -1, which m_currentId uses for no item.
		m_ids = 1;
		m_pages.clear();
		if (value.contains("Pages")) {
			ConfigParser.ConfigValue pages = value.valueMap.get("Pages");
			for (int i = 0; i < pages.count(); i++) {
				Page page = new Page();
				page.name = pages.toString(i, "Name", "Page");
				page.backgroundMode = toBackgroundMode(pages.toString(i, "BackgroundMode", "FIT"));
				if (pages.contains(i, "Background")) {
					page.background = m_core.loadImage(pages.toString(i, "Background", ""));
					if (page.background.getWidth() > 3 && page.background.getHeight() > 3) {
						page.background.shrink(3);
					}
				}
				page.type = toPageType(pages.toString(i, "Type", "PAGE"));
				if (pages.contains(i, "Items")) {
					page.items = loadItems(pages.valueList.values[i].valueMap.get("Items"));
				}
				m_pages.push_back(page);
			}
		}
		resize(m_width, m_height);
	}
	
	/**
	 * Builds items recursively, including the children of LIST items. Every item takes the next id
	 * from m_ids, even a LIST or an item later dropped for missing images, so ids are unique
	 * across all pages but can have gaps.
	 */
	GrowableArray<Item> loadItems(ConfigParser.ConfigValue items) {
		GrowableArray<Item> ret = new GrowableArray<Menu.Item>(Item.class);
		for (int it = 0; it < items.count(); it++) {
			Item item = new Item();
			item.type = toItemType(items.toString(it, "Type", "IMAGE"));
			item.x = items.toInt(it, "X", 0);
			item.y = items.toInt(it, "Y", 0);
			item.width = items.toInt(it, "Width", -1);
			item.height = items.toInt(it, "Height", -1);
			item.alignX = toAlignX(items.toString(it, "AlignX", "CENTER"));
			item.alignY = toAlignY(items.toString(it, "AlignY", "MIDDLE"));
			item.mode = toItemMode(items.toString(it, "Mode", "CENTER"));
			item.orientation = toOrientation(items.toString(it, "Orientation", "HORIZONTAL"));
			item.currentImg = 0;
			item.actionString = items.toString(it, "ActionString", "");
			item.action = items.toInt(it, "Action", -1);
			
			item.id = m_ids;
			m_ids++;
			
			if (item.type == ItemType.LIST) {
				if (items.contains(it, "Items")) {
					item.items = loadItems(items.valueList.values[it].valueMap.get("Items"));
				}
				// An empty list is logged but still kept.
				if (item.items.size == 0) {
					Core.logE(TAG, "Error: empty item list");
				}
				ret.push_back(item);
			} else {
				// "Image" wins over "Images" when both are given.
				if (items.contains(it, "Image")) {
					item.images.push_back(m_core.loadImage(items.toString(it, "Image", "")));
				} else if (items.contains(it, "Images")) {
					ConfigParser.ConfigValue images = items.valueList.values[it].valueMap.get("Images");
					for (int j = 0; j < images.count(); j++) {
						item.images.push_back(m_core.loadImage(images.toString(j, "")));
					}
				}
				
				// toggle items need one image per state
				int min = 1;
				switch (item.type) {
				case VIBRATION:
				case SOUND:
					min = 2;
					break;
				case SOUND_FX:
					min = 3;
					break;
				default:
					min = 1;
					break;
				}
				
				// A width or height below 1 cell is derived from the first image, rounded up to
				// whole cells. Example: a 70-pixel-wide image with CellSize 30 gives 70 / 30 = 2
				// with remainder 10, so 3 cells.
				if (item.images.size >= min) {
					if (item.width < 1) {
						item.width = item.images.values[0].getWidth() / m_cellSize;
						if ((item.images.values[0].getWidth() % m_cellSize) != 0) {
							item.width++;
						}
					}
					if (item.height < 1) {
						item.height = item.images.values[0].getHeight() / m_cellSize;
						if ((item.images.values[0].getHeight() % m_cellSize) != 0) {
							item.height++;
						}
					}
					ret.push_back(item);
				} else {
					// A dropped item is not added, but its id has already been used.
					Core.logE(TAG, "Error: item ignored, missing images (" + items.toString(it, "Type", "IMAGE") + ")");
				}
			}
		}
		return ret;
	}
	
	/**
	 * Makes m_size the pixel size of one cell: the smaller of width/columns and height/rows, so
	 * the whole grid fits both ways. The offsets are the space left over. Example: 600x800 with 20
	 * columns and 30 rows gives 30 and 26.67, so m_size is 26.67, m_offsetX is about 66.7 and
	 * m_offsetY is 0.
	 */
	void resize(int width, int height) {
		m_width = width;
		m_height = height;
		m_size = (float)m_width / (float)m_columns;
		float y = (float)m_height / (float)m_rows;
		if (m_size > y) {
			m_size = y;
		}
		m_offsetX = (float)m_width - (m_size * (float)m_columns);
		m_offsetY = (float)m_height - (m_size * (float)m_rows);
		m_offsetHX = m_offsetX / 2.0f;
		m_offsetHY = m_offsetY / 2.0f;
		
		for (int it = 0; it < m_pages.size; it++) {
			Page page = m_pages.values[it];
			for (int stack = 0; stack < page.items.size; stack++) {
				Item item = page.items.values[stack];
				// Grid cells become pixels. With the example above, x = 2 gives 53, and a CENTER
				// item then adds 33.3, which the compound assignment truncates to 86.
				item.m_displayRect.X = (int)((float)item.x * m_size);
				item.m_displayRect.Y = (int)((float)item.y * m_size);
				item.m_displayRect.Width = (int)((float)item.width * m_size);
				item.m_displayRect.Height = (int)((float)item.height * m_size);
				switch (item.alignX) {
				case CENTER:
					item.m_displayRect.X += m_offsetHX;
					break;
				case RIGHT:
					item.m_displayRect.X += m_offsetX;
					break;
				default:
					break;
				}
				switch (item.alignY) {
				case MIDDLE:
					item.m_displayRect.Y += m_offsetHY;
					break;
				case BOTTOM:
					item.m_displayRect.Y += m_offsetY;
					break;
				default:
					break;
				}
				
				// These modes replace the aligned position on one axis so the rectangle spans the
				// whole screen in that direction.
				if (item.mode == ItemMode.FILL_WIDTH) {
					item.m_displayRect.X = 0;
					item.m_displayRect.Width = m_width;
				} else if (item.mode == ItemMode.FILL_HEIGHT) {
					item.m_displayRect.Y = 0;
					item.m_displayRect.Height = m_height;
				}
				
				// A list splits its own rectangle evenly among the children visible right now;
				// hidden children keep their old rectangles. Example: a 300-pixel-wide horizontal
				// list with three visible children gives them 100 pixels each, at X, X+100 and
				// X+200. Visibility comes from core queries, so the layout is only as current as
				// the last resize.
				if (item.type == ItemType.LIST) {
					int count = 0;
					for (int i = 0; i < item.items.size; i++) {
						if (isItemVisible(item.items.values[i])) {
							count++;
						}
					}
					if (count > 0) {
						float isize = (float)item.m_displayRect.Width / (float)count;
						if (item.orientation == Orientation.VERTICAL) {
							isize = (float)item.m_displayRect.Height / (float)count;
						}
						int offset = 0;
						for (int i = 0; i < item.items.size; i++) {
							if (isItemVisible(item.items.values[i])) {
								if (item.orientation == Orientation.HORIZONTAL) {
									item.items.values[i].m_displayRect.X = item.m_displayRect.X + (int)((float)offset * isize);
									item.items.values[i].m_displayRect.Width = (int)isize;
									item.items.values[i].m_displayRect.Y = item.m_displayRect.Y;
									item.items.values[i].m_displayRect.Height = item.m_displayRect.Height;
								} else {
									item.items.values[i].m_displayRect.Y = item.m_displayRect.Y + (int)((float)offset * isize);
									item.items.values[i].m_displayRect.Height = (int)isize;
									item.items.values[i].m_displayRect.X = item.m_displayRect.X;
									item.items.values[i].m_displayRect.Width = item.m_displayRect.Width;
								}
								offset++;
							}
						}
					}
				}
			}
		}
	}
	
	void drawBackground() {
		// The menu-wide background is drawn first and the current page's background on top of it.
		drawBGImage(background, backgroundMode);
		if (m_page >= 0 && m_page < m_pages.size) {
			Page page = m_pages.values[m_page];
			drawBGImage(page.background, page.backgroundMode);
		}
	}
	
	void draw() {
		if (m_page >= 0 && m_page < m_pages.size) {
			Page page = m_pages.values[m_page];
			for (int i = 0; i < page.items.size; i++) {
				Item item = page.items.values[i];
				drawItem(item);
			}
		}
	}
	
	/**
	 * Types not listed are always visible; the four listed types depend on what the core reports
	 * at call time.
	 */
	boolean isItemVisible(Item item) {
		boolean draw = true;
		switch (item.type) {
		case VIBRATION:
			if (!m_core.hasVibration()) {
				draw = false;
			}
			break;
		case EXIT:
			if (!m_core.showExit()) {
				draw = false;
			}
			break;
		case UNLOCK:
			if (!m_core.isPayable()) {
				draw = false;
			}
			break;
		case LEADERBOARD:
			if (!m_core.canShowScore()) {
				draw = false;
			}
			break;
		default:
			break;
		}
		return draw;
	}
	
	/**
	 * Picks the image index by type. Vibration shows image 1 when on, and the sound types show
	 * m_sound, matching the minimum of 2 or 3 images enforced in loadItems. A list draws only its
	 * children. The hovered item is drawn at alpha 150, then alpha goes back to 255.
	 */
	void drawItem(Item item) {
		if (isItemVisible(item)) {
			int imgId = item.currentImg;
			switch (item.type) {
			case VIBRATION:
				if (m_vibration) {
					imgId = 1;
				}
				break;
			case SOUND:
			case SOUND_FX:
				imgId = m_sound;
				break;
			case LIST:
				for (int it = 0; it < item.items.size; it++) {
					drawItem(item.items.values[it]);
				}
				return;
			default:
				break;
			}
			
			int x = item.m_displayRect.X;
			int y = item.m_displayRect.Y;
			int w = item.m_displayRect.Width;
			int h = item.m_displayRect.Height;
			if (item.id == m_currentId) {
				m_core.setAlpha(150);
			}
			if (item.mode == ItemMode.CENTER_IMG) {
				m_core.drawCenterImage(item.images.values[imgId], x, y, w, h);
			} else if (item.mode == ItemMode.FILL) {
				m_core.drawImage(item.images.values[imgId], x, y, w, h);
			}
			if (item.id == m_currentId) {
				m_core.setAlpha(255);
			}
		}
	}
	
	void drawBGImage(TextureRegion img, BackgroundMode drawMode) {
		if (img == null || img.getWidth() < 3) {
			return;
		}
		switch (drawMode) {
		case FIT:
			m_core.drawImage(img, 0, 0, m_width, m_height);
			break;
		// Tiles start at the top-left at the image's own size; the last row and column can run
		// past the screen edge.
		case REPEAT:
			int w = img.getWidth();
			int h = img.getHeight();
			for (int x = 0; x < m_width; x += w) {
				for (int y = 0; y < m_height; y += h) {
					m_core.drawImage(img, x, y, w, h);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes the first page whose name matches without regard to case. If no page matches, the
	 * current page is kept and only an error is logged.
	 */
	void setPage(String id) {
		for (int i = 0; i < m_pages.size; i++) {
			if (m_pages.values[i].name.equalsIgnoreCase(id)) {
				m_page = i;
				resize(m_width, m_height);
				m_core.pageChanged();
				return;
			}
		}
		Core.logE(TAG, "Error: Page '" + id + "' not found");
	}
	
	void mouseMove(int x, int y) {
		// Hover is cleared first, so a move that hits nothing leaves no item highlighted; the
		// search stops at the first hit in item order.
		m_currentId = -1;
		if (m_page >= 0 && m_page < m_pages.size) {
			Page page = m_pages.values[m_page];
			for (int it = 0; it < page.items.size; it++) {
				if (mouseMove(page.items.values[it], x, y)) {
					return;
				}
			}
		}
	}
	
	boolean mouseMove(Item item, int x, int y) {
		boolean result = false;
		if (isItemVisible(item)) {
			if (item.type == ItemType.LIST) {
				for (int i = 0; i < item.items.size; i++) {
					if (mouseMove(item.items.values[i], x, y)) {
						return true;
					}
				}
			} else {
				// IMAGE items never take hover, so they never receive a release.
				if (item.type != ItemType.IMAGE && item.m_displayRect.Contains(x, y)) {
					m_currentId = item.id;
					result = true;
				}
			}
		}
		return result;
	}
	
	void mouseRelease() {
		// The id is copied and cleared before dispatch, so a release with no earlier hit does
		// nothing and actions such as setPage run with hover already cleared.
		int currentId = m_currentId;
		m_currentId = -1;
		if (m_page >= 0 && m_page < m_pages.size && currentId != -1) {
			Page page = m_pages.values[m_page];
			for (int it = 0; it < page.items.size; it++) {
				mouseRelease(page.items.values[it], currentId);
			}
		}
	}
	
	/**
	 * No visibility check is made here; only ids that mouseMove could set, which are visible ones,
	 * ever reach this point.
	 */
	void mouseRelease(Item item, int currentId) {
		if (item.type == ItemType.IMAGE) {
			return;
		}
		if (item.type == ItemType.LIST) {
			for (int it = 0; it < item.items.size; it++) {
				mouseRelease(item.items.values[it], currentId);
			}
		} else {
			if (item.id != currentId) {
				return;
			}
			
			switch (item.type) {
			case VIBRATION:
				m_vibration = !m_vibration;
				break;
			case SOUND:
				// SOUND cycles the shared m_sound through 0 and 1, and SOUND_FX through 0, 1 and
				// 2. Example: SOUND_FX at 2 goes to 3 and wraps to 0.
				m_sound++;
				if (m_sound > 1) {
					m_sound = 0;
				}
				break;
			case SOUND_FX:
				m_sound++;
				if (m_sound > 2) {
					m_sound = 0;
				}
				break;
			case EXIT:
				m_core.exit();
				break;
			case UNLOCK:
				m_core.pay();
				break;
			case LEADERBOARD:
				m_core.showScoreFromMenu();
				break;
			case BUTTON:
				m_core.buttonAction(item.action, item.actionString);
				break;
			case SET_PAGE:
				setPage(item.actionString);
				break;
			case SHARE:
				m_core.shareGame();
				break;
			default:
				break;
			}
		}
	}

	static enum BackgroundMode {
		FIT,
		REPEAT,
		NONE
	}
	
	static enum Orientation {
		HORIZONTAL,
		VERTICAL
	}
	
	static enum PageType {
		PAGE
	}
	
	/**
	 * x, y, width and height are in grid cells, and a width or height of -1 means derive it from
	 * the image. m_displayRect holds the pixel rectangle that resize computes.
	 */
	class Item {
		ItemType type;
		int x;
		int y;
		int width;
		int height;
		int currentImg;
		int id;
		AlignX alignX;
		AlignY alignY;
		ItemMode mode;
		GrowableArray<TextureRegion> images = new GrowableArray<TextureRegion>(TextureRegion.class);
		String actionString;
		Rect2 m_displayRect = new Rect2();
		Orientation orientation;
		int action;
		GrowableArray<Item> items = new GrowableArray<Menu.Item>(Item.class);
	}
	
	class Page {
		String name;
		BackgroundMode backgroundMode;
		PageType type;
		TextureRegion background = null;
		GrowableArray<Item> items = new GrowableArray<Menu.Item>(Item.class);
	}
	
	String layer;
	int m_cellSize;
	Core m_core;
	int m_rows, m_columns;
	/**
	 * Pixel size of one grid cell, set by resize.
	 */
	float m_size;
	float m_offsetX, m_offsetY;
	/**
	 * Half of the leftover space, used to center items.
	 */
	float m_offsetHX, m_offsetHY;
	int m_width, m_height;
	int m_page;
	int m_ids;
	/**
	 * Id of the item under the pointer, or -1 for none.
	 */
	int m_currentId;
	/**
	 * Image index shared by SOUND and SOUND_FX items and changed on release.
	 */
	int m_sound;
	boolean m_vibration;
	GrowableArray<Page> m_pages = new GrowableArray<Page>(Page.class);
	TextureRegion background = null;
	ConfigParser m_config = new ConfigParser();
	BackgroundMode backgroundMode;
	Orientation orientation;
}

/*
 * Drives a full-screen 176 by 220 menu and text display: a title image, a vertical list of wrapped
 * text blocks, a scrollbar and two soft keys. open loads the title and the list storage and must
 * run before showMenu or showInfo, which build a screen through buildMenu; after that, update
 * reads keys each frame and paint draws the result, while close releases the list. A screen is
 * either a selectable list, where keys move a highlighted focus, or a text screen that scrolls a
 * few pixels at a time, and each screen number keeps its own focus and scroll offset. A soft-key
 * action is queued by requestAction, shown as a waiting message for one frame, then run by
 * runAction on the next update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListScreen
{
    /**
     * Text for the payment screens, static and so shared by every instance; buildMenu's screens 5
     * and 6 and runAction mode 4 read these values.
     */
    public static String
            smsCode,
            game1Name,
            game2Name,
            game3Name,
            game1Code,
            game2Code,
            game3Code,
            shortNumber,
            paymentText;

    private Image titleImage;
    /**
     * animationFrame indexes host.images for the focus marker and is set by markSelected;
     * repeatTimer accumulates timeDelta for key repeat.
     */
    private int
            animationFrame,
            repeatTimer;
    /**
     * State 0 shows the screen and reads keys; state 1 shows the waiting text while an action is
     * pending.
     */
    private int state = 0;
    private static int
            color_list_scrollbar_line = 0xdddddd,
            color_list_scrollbar_icon = 0xdddddd;
    /**
     * menu is the current screen number, which indexes the per-screen arrays; menuType is 0 for a
     * selectable list, 1 for scrolling text and -1 before a screen type is chosen.
     */
    private int
            menu,
            menuType;
    /**
     * scrollableIconWidth is the left margin kept for the focus marker, and scrollbarView is the
     * visible list height between the top margin and the soft-key bar.
     */
    private int
            scrollableIconWidth,
            itemTopMargin,
            itemWidth,
            scrollbarView;
    /**
     * Geometry of the scrollbar box; scrollbarIconPos and scrollbarIconHeight place its thumb and
     * are computed by updateScroll.
     */
    public int
            scrollbarX,
            scrollbarY,
            scrollbarWidth,
            scrollbarHeight,
            scrollbarIconPos,
            scrollbarIconHeight;
    private int
            itemIconLeft_x,
            itemIconLeft_align;
    /**
     * Focus and scroll offset are stored per screen, indexed by menu, so a screen keeps its place
     * when it is shown again.
     */
    private int[] focusedItem;
    private int[] scrollOffset;
    /**
     * Sum of the item heights on the current screen.
     */
    private int menuHeight;
    private Vector items;
    /**
     * On screen 0 these run parallel to items, giving each item's runAction mode and parameter.
     */
    private int[] menuItemModes;
    private int[] menuItemParams;
    private int[] markerAnimState;
    /**
     * Two soft-key slots, 0 on the left and 1 on the right, each with a title, a runAction mode
     * and a parameter; a slot whose title is the empty literal is neither drawn nor run.
     */
    private String menuSoftKeys[];
    private int menuSoftkeyModes[];
    private int menuSoftkeyParams[];
    private GameController host;
    private GameCanvas input;
    /**
     * Action queued by requestAction and run on the next update.
     */
    private int pendingMode;
    private int pendingParam;

    /**
     * Creates a new instance of ListScreen
     */
    public ListScreen(GameController host, GameCanvas input)
    {

        this.host = host;
        this.input = input;

        items = null;
        menuItemModes = null;
        menuItemParams = null;

        // Eight slots cover screen numbers 0 to 7.
        markerAnimState = new int[8];
        focusedItem = new int[8];
        scrollOffset = new int[8];

        for (int i = 0; i < 8; ++i)
        {
            markerAnimState[i] = 0;
            focusedItem[i] = 0;
            scrollOffset[i] = 0;
        }

        // Soft keys start blank with mode -1, which requestAction ignores.
        menuSoftKeys = new String[]
                {
                        "",
                        ""
                };
        menuSoftkeyModes = new int[]
                {
                        -1,
                        -1
                };
        menuSoftkeyParams = new int[]
                {
                        -1,
                        -1
                };
    }

    public void open()
    {

        try
        {
            // image 0 of the splash resource
            SpriteData sp = ImageLoader.loadImage("/splash.bin", ( byte ) 0);
            // palette 2 of the splash resource, darkened
            titleImage = ImageLoader.createPngImage(ImageLoader.loadPalette("/splash.bin", ( byte ) 2), sp.pixels, sp.transparentColor, 64);
        }
        catch (Exception e)
        {

            Log.showError("Error loading title - " + e);

        }

        animationFrame = 0;

        items = new Vector();

        // The marker column is the width of the first marker image plus 2; buildMenu recomputes
        // these values with its own margins.
        scrollableIconWidth = host.images[0].getWidth() + 2;
        itemTopMargin = 4;
        scrollbarWidth = 7;
        // With a 10-pixel marker, the icon width is 12 and the item width is 176 - 12 - 4 - 7 - 2
        // = 151.
        itemWidth = 176 - scrollableIconWidth - itemTopMargin - scrollbarWidth - 2;
        // The visible height excludes the top margin, a soft-key bar one font line high and 3 more
        // pixels; a 12-pixel font gives 220 - 4 - 12 - 3 = 201.
        scrollbarView = 220 - itemTopMargin - DefaultKeys.plainFont.getHeight()
                - 3;

        itemIconLeft_x = scrollableIconWidth;
        itemIconLeft_align = Graphics.TOP | Graphics.LEFT;

        menuHeight = 0;

        scrollbarX = scrollableIconWidth + itemWidth + 2;
        scrollbarY = itemTopMargin;
        scrollbarHeight = scrollbarView - 2;

        // menuHeight is 0 here, so updateScroll gives the thumb the full track.
        updateScroll();
    }

    /**
     * Drops the title and empties the item list; open must run again before update, paint or
     * buildMenu, since all of them use items.
     */
    public void close()
    {
        titleImage = null;

        items.setSize(0);
        items = null;
    }

    public void update(long timeDelta)
    {

        switch (state)
        {

            case 0:


                // reset keyUp and keyDown timer
                if (input.wasPressed(16) || input.wasPressed(8))
                {
                    // A fresh press primes the timer at its threshold, so the first step happens
                    // on this frame and further steps follow at intervals while the key is held.
                    repeatTimer = 250;
                }
                if (input.wasPressed(32) || input.wasPressed(64))
                {
                    repeatTimer = 250;
                }

                switch (menuType)
                {

                    case 0:
                    {
                        if (items.size() > 0)
                        {

                            // Key 8 moves focus to the previous item, wrapping from the first item
                            // to the last.
                            if (input.isHeld(8) || input.wasPressed(8))
                            {

                                repeatTimer += timeDelta;

                                if (repeatTimer >= 250)
                                {
                                    repeatTimer = 0;

                                    // The old item loses its highlight before the focus moves, and
                                    // the new item gains it afterwards.
                                    clearSelected(focusedItem[menu]);

                                    boolean allSkipped = false;
                                    while (!allSkipped)
                                    {
                                        // A list that fits in the view only moves its focus; a
                                        // longer list also adjusts scrollOffset.
                                        if (menuHeight <= scrollbarView)
                                        {
                                            if (focusedItem[menu] > 0)
                                            {
                                                focusedItem[menu]--;
                                            }
                                            else
                                            {
                                                focusedItem[menu] = items.size() - 1;
                                            }
                                        }
                                        else
                                        {
                                            if (focusedItem[menu] > 0)
                                            {
                                                focusedItem[menu]--;

                                                // itemOffset becomes the top of the focused item. If
                                                // that is less than one font line below the view's
                                                // top, the view scrolls so one line shows above the
                                                // item, never below 0.
                                                int itemOffset = 0;

                                                // With items 30 high and a 12-pixel font, moving
                                                // focus to item 3 gives itemOffset 90, so any offset
                                                // above 78 becomes 78.
                                                for (int i = 0; i < focusedItem[menu]; i++)
                                                {
                                                    itemOffset += ((Element) items.elementAt(i)).getHeight();
                                                }

                                                if (scrollOffset[menu] > itemOffset - DefaultKeys.plainFont.getHeight())
                                                {
                                                    scrollOffset[menu] = itemOffset - DefaultKeys.plainFont.getHeight();

                                                    if (scrollOffset[menu] < 0)
                                                    {
                                                        scrollOffset[menu] = 0;
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                focusedItem[menu] = items.size() - 1;
                                                // Wrapping to the last item scrolls to the bottom;
                                                // the cap always brings the offset to menuHeight -
                                                // scrollbarView, e.g. 300 - 201 = 99.
                                                scrollOffset[menu] = menuHeight + DefaultKeys.plainFont.getHeight() - scrollbarView;
                                                if (scrollOffset[menu] > menuHeight - scrollbarView)
                                                {
                                                    scrollOffset[menu] = menuHeight - scrollbarView;
                                                }
                                            }
                                        }
                                        allSkipped = true;
                                    }
                                    markSelected(focusedItem[menu]);
                                }
                            }

                            // Key 16 moves focus to the next item, wrapping from the last item
                            // back to the first with the scroll reset to 0.
                            if (input.isHeld(16) || input.wasPressed(16))
                            {

                                repeatTimer += timeDelta;

                                if (repeatTimer >= 250)
                                {
                                    repeatTimer = 0;

                                    clearSelected(focusedItem[menu]);

                                    boolean allSkipped = false;
                                    while (!allSkipped)
                                    {
                                        if (menuHeight <= scrollbarView)
                                        {
                                            if (focusedItem[menu] < items.size() - 1)
                                            {
                                                focusedItem[menu]++;
                                            }
                                            else
                                            {
                                                focusedItem[menu] = 0;
                                            }
                                        }
                                        else
                                        {
                                            if (focusedItem[menu] < items.size() - 1)
                                            {
                                                focusedItem[menu]++;

                                                int itemOffset = 0;

                                                // Here itemOffset is the bottom of the focused item.
                                                // If it plus one font line passes the view's bottom,
                                                // the view scrolls just far enough, capped at
                                                // menuHeight - scrollbarView.
                                                for (int i = 0; i < focusedItem[menu] + 1; i++)
                                                {
                                                    itemOffset += ((Element) items.elementAt(i)).getHeight();
                                                }

                                                // With items 30 high, a view of 201 and a 12-pixel
                                                // font, moving focus to item 7 gives itemOffset 240;
                                                // since 0 + 201 < 252, scrollOffset becomes 51.
                                                if (scrollOffset[menu] + scrollbarView < itemOffset + DefaultKeys.plainFont.getHeight())
                                                {
                                                    scrollOffset[menu] = itemOffset + DefaultKeys.plainFont.getHeight() - scrollbarView;
                                                    if (scrollOffset[menu] > menuHeight - scrollbarView)
                                                    {
                                                        scrollOffset[menu] = menuHeight - scrollbarView;
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                focusedItem[menu] = 0;
                                                scrollOffset[menu] = 0;
                                            }
                                        }
                                        allSkipped = true;
                                    }
                                    markSelected(focusedItem[menu]);
                                }
                            }
                        }
                    }
                    break;

                    case 1:
                    {
                        // Text screens scroll only when their content is taller than the view, by
                        // 6 pixels per step and one step per 50 timeDelta units while the key is
                        // held.
                        if (items.size() > 0 && menuHeight > scrollbarView)
                        {
                            if (input.isHeld(8) || input.wasPressed(8))
                            {
                                repeatTimer += timeDelta;

                                if (repeatTimer >= 50)
                                {
                                    repeatTimer = 0;

                                    if (scrollOffset[menu] > 0)
                                    {
                                        scrollOffset[menu] -= 6;

                                        if (scrollOffset[menu] < 0)
                                        {
                                            scrollOffset[menu] = 0;
                                        }
                                    }
                                }
                            }
                            if (input.isHeld(16) || input.wasPressed(16))
                            {
                                repeatTimer += timeDelta;

                                if (repeatTimer >= 50)
                                {
                                    repeatTimer = 0;

                                    // Scrolling down stops at menuHeight - 1 - scrollbarView.
                                    if (scrollOffset[menu] < menuHeight - 1 - scrollbarView)
                                    {
                                        scrollOffset[menu] += 6;
                                        if (scrollOffset[menu] > menuHeight - 1 - scrollbarView)
                                        {
                                            scrollOffset[menu] = menuHeight - 1 - scrollbarView;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                // execute softkey commands
                if (input.wasPressed(1) || input.wasPressed(4))
                {
                    activateSoftkey(0);
                }

                if (input.wasPressed(2))
                {
                    activateSoftkey(1);
                }

                // The thumb is recomputed every frame, after any scroll change.
                updateScroll();
                break;


            case 1:
                // The queued action runs one update after the waiting text was painted; state then
                // returns to 0, so the screen that runAction built is shown.
                runAction(pendingMode, pendingParam);
                state = 0;
                break;
        }
    }

    /**
     * Draws the background and the title, then either the clipped list, the scrollbar and the
     * soft-key bar (state 0) or the waiting message (state 1).
     */
    public void paint(Graphics g)
    {

        // fill bg
        g.setColor(0x770000);
        g.fillRect(0, 0, 176, 220);

        //paint image
        g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        switch (state)
        {
            case 0:
            {

                // set clip
                g.setClip(0, itemTopMargin, 176, scrollbarView);

                // y accumulates item heights; an item's screen top is itemTopMargin + centerOffset
                // + y - scrollOffset[menu].
                int y = 0;

                int centerOffset = 0;

                if (menuHeight < scrollbarView)
                {

                    // A short list is centred vertically: a 120-pixel menu in a 201-pixel view is
                    // moved down by (201 - 120) / 2 = 40.
                    centerOffset = (scrollbarView - menuHeight) / 2;
                }

                // draw items
                for (int i = 0; i < items.size(); i++)
                {
                    Element item = (Element) items.elementAt(i);

                    // Items outside the view are not drawn, but y still advances by their height.
                    if (item.isOnScreen(itemTopMargin + centerOffset + (y - scrollOffset[menu])))
                    {
                        if (menuType == 0)
                        {
                            if (focusedItem[menu] == i)
                            {
                                // On list screens the focused item gets the marker image,
                                // right-aligned 4 pixels left of the text column and centred on
                                // the item's height.
                                g.drawImage(host.images[animationFrame],
                                        scrollableIconWidth - 4,
                                        itemTopMargin + centerOffset + (y - scrollOffset[menu]) + item.getHeight() / 2 - host.images[animationFrame].getHeight() / 2,
                                        Graphics.TOP | Graphics.RIGHT);
                            }
                        }

                        item.paint(g, itemIconLeft_x,
                                itemTopMargin + centerOffset + (y - scrollOffset[menu]), itemIconLeft_align);
                    }

                    y += item.getHeight();
                }

                // reset clip
                g.setClip(0, 0, 176, 220);

                // draw scrollbar
                if (menuHeight > scrollbarView)
                {

                    g.setColor(color_list_scrollbar_line);
                    g.drawRect(scrollbarX, scrollbarY, scrollbarWidth, scrollbarHeight);

                    g.setColor(color_list_scrollbar_icon);
                    g.fillRect(scrollbarX + 2, scrollbarY + 2 + scrollbarIconPos, scrollbarWidth - 3, scrollbarIconHeight);
                }
                // paint softkeys
                g.setFont(DefaultKeys.plainFont);
                g.setColor(0x4a0202);
                // The soft-key bar is one font line plus one pixel tall and sits on the bottom
                // edge of the screen.
                g.fillRect(0, 219 - DefaultKeys.plainFont.getHeight(), 176, DefaultKeys.plainFont.getHeight() + 1);

                g.setColor(0xdddddd);

                if (menuSoftKeys[0] != "")
                {
                    g.drawString(menuSoftKeys[0], 1, 219, Graphics.LEFT | Graphics.BOTTOM);
                }
                if (menuSoftKeys[1] != "")
                {
                    g.drawString(menuSoftKeys[1], 175, 219, Graphics.RIGHT | Graphics.BOTTOM);
                }
                break;
            }

            case 1:
            {
                g.setColor(0xdddddd);
                // While an action is pending, only strings[8] is drawn in the centre, over the
                // background and the title.
                g.drawString(StringTable.strings[8],
                        88, 110,
                        Graphics.HCENTER | Graphics.TOP);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds the main list, screen 0.
     */
    public void showMenu()
    {
        buildMenu(0);
    }

    /**
     * Rebuilds screen menuItem: it resets the layout and the soft keys, fills items with wrapped
     * text blocks, sums menuHeight, then restores the highlight and the scroll position. Screen 0
     * keeps a marker column, and every other screen uses a 4-pixel margin.
     */
    private void buildMenu(int menuItem)
    {
        /* setup and build the menu */
        if (menuItem != 0)
        {
            scrollableIconWidth = 4;
        }
        else
        {
            scrollableIconWidth = host.images[0].getWidth() + 8;
        }

        itemTopMargin = 4;
        scrollbarWidth = 7;
        itemWidth = 176 - scrollableIconWidth - itemTopMargin - scrollbarWidth - 2;
        scrollbarView = 220 - itemTopMargin - DefaultKeys.plainFont.getHeight()
                - 3;

        itemIconLeft_x = scrollableIconWidth;
        itemIconLeft_align = Graphics.TOP | Graphics.LEFT;

        menuHeight = 0;

        scrollbarX = scrollableIconWidth + itemWidth + 2;
        scrollbarY = itemTopMargin;
        scrollbarHeight = scrollbarView - 2;

        // This call runs while menuHeight is 0, so the thumb covers the full track until the next
        // update recomputes it.
        updateScroll();

        // Text wraps to this width, which leaves equal margins on both sides plus room for the
        // scrollbar; a margin of 4 gives 176 - 8 - 7 - 2 = 159.
        itemWidth = 176 - 2 * scrollableIconWidth - scrollbarWidth - 2;

        menu = menuItem;

        menuHeight = 0;

        // The old items are discarded before the new screen's items are added.
        items.setSize(0);

        setSoftkey(0, "", -1, -1);
        setSoftkey(1, "", -1, -1);

        // type of current screen: 0 selectable list, 1 scrolling text
        menuType = -1;

        itemIconLeft_x = scrollableIconWidth;
        itemIconLeft_align = Graphics.TOP | Graphics.LEFT;

        switch (menu)
        {

            case 0:
            {
                menuType = 0;

                items.addElement(new TextBlock(TextWrapper.wrapText(StringTable.strings[0], DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));
                items.addElement(new TextBlock(TextWrapper.wrapText(StringTable.strings[1], DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));
                items.addElement(new TextBlock(TextWrapper.wrapText(StringTable.strings[2], DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));
                items.addElement(new TextBlock(TextWrapper.wrapText(StringTable.strings[3], DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));

                // Each item's entry in menuItemModes is its runAction mode, and its entry in
                // menuItemParams is the parameter. Item 0 goes to host.startGame; items 1 to 3
                // open screens 2, 3 and 4.
                menuItemModes = new int[]
                        {
                                3,
                                0,
                                0,
                                0
                        };

                menuItemParams = new int[]
                        {
                                -1,
                                2,
                                3,
                                4
                        };

                // The left key runs mode 1, the focused item's own action, and the right key opens
                // screen 4.
                setSoftkey(0, StringTable.strings[5], 1, -1); // select command
                setSoftkey(1, StringTable.strings[3], 0, 4);
            }
            break;

            case 2:
            {
                menuType =  1;
                items.addElement(new TextBlock(TextWrapper.wrapText(StringTable.strings[19], DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));

                // The right key returns to screen 0.
                setSoftkey(1, StringTable.strings[10], 0, 0);
            }
            break;

            case 3:
            {
                menuType =  1;
                items.addElement(new TextBlock(TextWrapper.wrapText(StringTable.strings[9], DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));

                setSoftkey(1, StringTable.strings[10], 0, 0);
            }
            break;

            case 4:
            {
                menuType =  1;
                items.addElement(new TextBlock(TextWrapper.wrapText(StringTable.strings[4], DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));

                setSoftkey(0, StringTable.strings[6], 2, -1); // exit
                setSoftkey(1, StringTable.strings[7], 0, 0); // menu
            }
            break;

            case 5:
            {
                // add info text
                menuType =  1; // info

                // Screen 5 shows the payment text, with an SMS soft key (mode 4) and a key that
                // returns to screen 0.
                String temp = StringTable.strings[20] + " " + StringTable.strings[21];

                setSoftkey(0, StringTable.strings[26], 4, -1); // send via sms
                setSoftkey(1, StringTable.strings[27], 0, 0); // menu

                temp += "\n";
                temp += paymentText;

                // The short-number and game lines are added only if at least one game name is
                // non-blank. Each game line also needs its own name to be non-blank.
                if (game1Name != null || game2Name != null || game3Name != null)
                {
                    if (!((game1Name == null || game1Name.trim().equals(""))
                            && (game2Name == null || game2Name.trim().equals(""))
                            && (game3Name == null || game3Name.trim().equals(""))))
                    {
                        temp += "\n" + StringTable.strings[24] + " " + shortNumber + "\n";

                        if (game1Name != null && !game1Name.trim().equals(""))
                        {
                            temp += "\n" + game1Name + " : " + game1Code;
                        }

                        if (game2Name != null && !game2Name.trim().equals(""))
                        {
                            temp += "\n" + game2Name + " : " + game2Code;
                        }

                        if (game3Name != null && !game3Name.trim().equals(""))
                        {
                            temp += "\n" + game3Name + " : " + game3Code;
                        }
                    }
                }

                items.addElement(new TextBlock(TextWrapper.wrapText(temp, DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));
            }
            break;

            case 6:
            {

                menuType =  1; // failed sms sending
                // Screen 6 joins four table strings with smsCode and shortNumber into one message.
                String temp = StringTable.strings[25] + " " + StringTable.strings[22] + " " + smsCode + " " + StringTable.strings[23] + " " + shortNumber;
                items.addElement(new TextBlock(TextWrapper.wrapText(temp, DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));
                setSoftkey(1, StringTable.strings[27], 0, 0); // menu
            }
            break;

            case 7:
            {
                menuType =  1; // info text after sending sms
                items.addElement(new TextBlock(TextWrapper.wrapText(StringTable.strings[28], DefaultKeys.plainFont, itemWidth), DefaultKeys.plainFont, 0xdddddd));
                setSoftkey(1, StringTable.strings[27], 0, 0); // menu
            }
            break;
        }

        // The total height decides scrolling: content taller than scrollbarView gets a scrollbar
        // and scroll limits.
        menuHeight = 0;

        for (int i = 0; i < items.size(); ++i)
        {
            menuHeight += ((Element) items.elementAt(i)).getHeight();
        }

        if (menuHeight <= scrollbarView)
        {
            // When the content fits, no scrollbar is drawn, so itemWidth is widened to the two
            // margins only.
            itemWidth = 176 - 2 * scrollableIconWidth;
        }

        if (menuType == 0)
        {
            if (items.size() > 0)
            {
                // The focus this screen remembers is highlighted, which also picks the marker
                // frame.
                markSelected(focusedItem[menu]);
            }

            // A negative stored offset is replaced by one that puts the focused item one font line
            // below the top, clamped between 0 and menuHeight - scrollbarView; a list that fits
            // uses 0.
            if (scrollOffset[menu] < 0)
            {
                if (menuHeight > scrollbarView)
                {
                    int itemOffset = 0;

                    for (int i = 0; i < focusedItem[menu]; i++)
                    {
                        itemOffset += ((Element) items.elementAt(i)).getHeight();
                    }

                    scrollOffset[menu] = itemOffset - DefaultKeys.plainFont.getHeight();
                    if (scrollOffset[menu] < 0)
                    {
                        scrollOffset[menu] = 0;
                    }

                    if (scrollOffset[menu] > menuHeight - scrollbarView)
                    {
                        scrollOffset[menu] = menuHeight - scrollbarView;
                    }
                }
                else
                {
                    scrollOffset[menu] = 0;
                }
            }
        }
        if (menuType == 1)
        {
            // Text screens always start at the top.
            scrollOffset[menu] = 0;
        }
    }

    /**
     * Queues an action instead of running it, so paint shows the waiting text for one frame first;
     * negative modes, such as the -1 of blank soft keys, are ignored.
     */
    private void requestAction(int mode, int param)
    {

        if (mode >= 0)
        {
            pendingMode = mode;
            pendingParam = param;
            state = 1;
        }
    }

    /**
     * Mode 0 builds screen param, 1 runs the focused list item's mode, 2 exits, 3 starts the game,
     * and 4 sends the SMS, then shows screen 7 on success or screen 6 otherwise.
     */
    private void runAction(int mode, int param)
    {

        switch (mode)
        {

            case 0:
                buildMenu(param);
                break;

            case 1:
            {
                // Item modes must not be 1, or this would call itself without end. When
                // menuItemParams is null, the softkey's own param is passed on.
                int cmd = menuItemModes[focusedItem[menu]];

                if (menuItemParams != null)
                {
                    param = menuItemParams[focusedItem[menu]];
                }

                runAction(cmd, param);
            }
            break;

            case 2:
                host.exitGame();
                break;

            case 3:
                host.startGame();
                break;
            case 4:
                if (SmsSender.sendSms(smsCode, shortNumber))
                {
                    buildMenu( 7 );
                }
                else
                {
                    buildMenu(6);
                }
                break;
        }
    }

    private void setSoftkey(int slot, String title, int mode, int param)
    {
        menuSoftKeys[slot] = title;
        menuSoftkeyModes[slot] = mode;
        menuSoftkeyParams[slot] = param;
    }

    /**
     * A slot is ignored while its title is the empty literal, even if a mode was set.
     */
    private void activateSoftkey(int slot)
    {

        if (menuSoftKeys[slot] != "")
        {
            requestAction(menuSoftkeyModes[slot], menuSoftkeyParams[slot]);
        }
    }

    /**
     * Scales the scroll offset and the view height from content pixels to track pixels, where the
     * track is scrollbarHeight - 3. A track of 196, menuHeight 300, view 201 and offset 51 give a
     * thumb position of 33 and a height of 131.
     */
    private void updateScroll()
    {

        if (menuHeight > scrollbarView)
        {
            scrollbarIconPos = scrollOffset[menu] * (scrollbarHeight - 3) / menuHeight;
            scrollbarIconHeight = scrollbarView * (scrollbarHeight - 3) / menuHeight;
        }
        else
        {
            scrollbarIconPos = 0;
            scrollbarIconHeight = scrollbarHeight - 3;
        }
    }

    /**
     * Highlights the item at index in red and sets the marker frame to (focus + 1) % 3, so focus 0
     * uses image 1 and focus 2 uses image 0; host.images therefore needs at least three entries,
     * and the item must be a TextElement.
     */
    private void markSelected(int index)
    {

        animationFrame = (((focusedItem[menu] + 1) % 3));
        ((TextElement)items.elementAt(index)).setColor(0xff0000);
    }

    /**
     * Restores the normal text colour, 0xdddddd.
     */
    private void clearSelected(int index)
    {

        ((TextElement) items.elementAt(index)).setColor(0xdddddd);
    }

    /**
     * Builds the payment information screen, screen 5.
     */
    public void showInfo()
    {
        buildMenu(5);
    }
}

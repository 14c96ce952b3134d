/*
 * Draws every screen of a goal-kicking game into a 128 by 128 area of an MIDP canvas and turns
 * device key events into game key ids for the application object. The constructor loads the
 * loading-screen and font images. bind hands the GameApp to the session, ball state and game logic
 * and builds the MenuView, and start launches a thread that requests a repaint every 80 ms. paint
 * dispatches on the screen field, and setScreen frees the previous screen's images and loads the
 * next one's before switching. During play the drawing reads phase, positions, wind, power and
 * score from gameLogic and ballState, while badge, kicker and title images are loaded on demand so
 * only one image of each kind is held.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the current screen id, the paging state of the help texts and every image set. The repaint
 * thread and the key callbacks both work on this shared state, so an image field can be null
 * between a free in setScreen or a loader and its next load.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Screen id read by paint. setScreen sets 0 during a switch, and 0 matches no case, so only
     * the black border areas are filled.
     */
    int screen;
    /**
     * Progress of the loading bar out of 20: drawLoadingBar fills loadProgress * 120 / 20 pixels,
     * so 5 gives 30 pixels and 20 fills all 120.
     */
    int loadProgress;
    GameSession session;
    Thread thread;
    /**
     * Loop flag of run, checked once per pass, so clearing it ends the repaint thread after its
     * current sleep.
     */
    boolean running = true;
    /**
     * Current page of the paged text, counted from 1. drawPagedText clamps it into 1 to pageCount
     * on every draw, so a value moved past either end snaps back on the next paint.
     */
    int page;
    int pageCount;
    /**
     * Paint counter that alternates the top background during phase 7; it wraps to 0 after 10000.
     */
    int animFrame;
    /**
     * Lines last passed to drawPagedText; the text screens build a new array on every paint.
     */
    String[] textLines;
    Image introImage;
    /**
     * Slots 0 and 2 are the two top backgrounds alternated in phase 7, and slot 1 is drawn from y
     * 90 down; setScreen allocates and fills the array on entering screen 4.
     */
    Image[] backgrounds;
    Image powerBg;
    Image powerArrow;
    Image scoreBg;
    Image badLuckTitle;
    Image goalTitle;
    Image missedTitle;
    Image dottedImage;
    Image moTitle;
    Image loadingImage;
    Image resultImage;
    Image resultTitle;
    Image[] ballImages;
    /**
     * Four slots indexed as in drawBadge; loadBadgeImage keeps at most one of them filled.
     */
    Image[] badgeImages;
    /**
     * Seven slots indexed by gameLogic.aimDirection; loadArImage keeps at most one of them filled.
     */
    Image[] arImages;
    Image[] windImages;
    /**
     * The index equals the digit that drawScore draws with it.
     */
    Image[] digitImages;
    Image menu1Image;
    Image menuLabelFont;
    Image help2Image;
    GameApp app;
    MenuView menuView;
    ScreenRouter router;
    /**
     * When set, drawGameField draws only the pause box and returns without clearing the play area.
     */
    boolean paused = false;
    TextRenderer font;
    BallState ballState;
    GameLogic gameLogic;
    
    /**
     * Creates the helpers and loads the images needed for the loading screen and for bind. A
     * failed load is swallowed and leaves that field null. menu1Image and menuLabelFont must be
     * loaded here, because bind passes them to MenuView.
     */
    GameCanvas() {
        this.session = new GameSession();
        this.font = new TextRenderer();
        this.ballState = new BallState();
        this.gameLogic = new GameLogic();
        this.router = new ScreenRouter(this.font);
        this.screen = 1;
        this.loadProgress = 0;
        try {
            this.loadingImage = Image.createImage("/loading.png");
            this.menu1Image = Image.createImage("/text/Menu1.png");
            this.menuLabelFont = Image.createImage("/text/Menu2.png");
            this.help2Image = Image.createImage("/text/Help2.png");
        }
        catch (IOException ex) {}
    }
    
    /**
     * Must run before the first key event or any paint that reaches app or menuView, since
     * keyPressed, keyReleased, updateGame, drawMenuView and the score screens dereference them. It
     * gives the same app to the session, the ball state and the game logic.
     */
    final void bind(final GameApp app) {
        this.app = app;
        this.session.controller = app;
        this.ballState.controller = app;
        this.gameLogic.setController(app);
        this.menuView = new MenuView(this.menu1Image, this.menuLabelFont, app);
    }
    
    /**
     * Dispatches on screen. Screens 3 and 6 share drawSubMenu, and screen 3 shows the main menu
     * instead while session.mainMode is set.
     */
    public final void paint(final Graphics graphics) {
        switch (this.screen) {
            case 1: {
                this.drawLoadingBar(graphics);
                break;
            }
            case 2: {
                this.drawIntro(graphics);
                break;
            }
            case 3: {
                if (this.session.mainMode) {
                    this.drawMainMenu(graphics);
                    break;
                }
                this.drawSubMenu(graphics);
                break;
            }
            case 4: {
                this.drawGameField(graphics);
                break;
            }
            case 5: {
                this.drawMenuView(graphics);
                break;
            }
            case 6: {
                this.drawSubMenu(graphics);
                break;
            }
            case 7: {
                this.drawInfoScreen(graphics);
                break;
            }
            case 8: {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 128, 128);
                // The nine lines exactly fill one page of nine, so drawPagedText shows them
                // without scroll markers.
                this.textLines = new String[] { "Submit your score", "to compete with", "gamers all round", "the globe.", "(This feature", "will depend on", "carrier networks", "and handset", "compatibility.)" };
                this.drawPagedText(graphics, this.textLines, 5, 9, 8, this.help2Image);
                this.font.setFont(this.help2Image, 2);
                this.font.drawString(graphics, "Yes(*)", 20, 98);
                this.font.drawString(graphics, "No(#)", 113, 98);
                break;
            }
            case 9: {
                this.drawInfoScreen(graphics);
                // Screen 9 reuses the info text of screen 7 and adds two key labels below it.
                this.font.setFont(this.help2Image, 2);
                this.font.drawString(graphics, "Continue(*)", 30, 98);
                this.font.drawString(graphics, "Back(#)", 108, 98);
                break;
            }
            case 10: {
                this.drawTopScores(graphics);
                break;
            }
            case 11: {
                this.drawLeaderboard(graphics);
                break;
            }
            case 12: {
                // Screen 12 draws nothing itself; each paint while it is current calls
                // app.startGame.
                this.updateGame();
                break;
            }
        }
        // After the screen is drawn, black is filled right of x 128 and over y 128 to 168, so
        // anything drawn outside the 128 by 128 area is covered.
        graphics.setColor(0, 0, 0);
        graphics.fillRect(128, 0, 128, 128);
        graphics.fillRect(0, 128, 128, 40);
    }
    
    /**
     * Requests a repaint about every 80 ms. repaint only queues a paint on the UI thread, so
     * paints and loop passes need not match one to one. An interrupt is printed and the loop goes
     * on.
     */
    public final void run() {
        while (this.running) {
            this.repaint();
            try {
                Thread.sleep(80L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Draws one page of lines, then the scroll markers. pageCount is the line count divided by
     * linesPerPage, rounded up, and the page field is clamped into that range before any line is
     * read.
     */
    private void drawPagedText(final Graphics graphics, final String[] array, final int top, final int linesPerPage, final int lineHeight, final Image image) {
        if (array.length % linesPerPage == 0) {
            this.pageCount = array.length / linesPerPage;
        }
        else {
            this.pageCount = array.length / linesPerPage + 1;
        }
        if (this.page < 1) {
            this.page = 1;
        }
        if (this.page > this.pageCount) {
            this.page = this.pageCount;
        }
        for (int i = this.page * linesPerPage - linesPerPage; i < this.page * linesPerPage; ++i) {
            this.font.setFont(image, 2);
            this.font.drawString(graphics, array[i], 64, top + (i - this.page * linesPerPage + linesPerPage) * lineHeight);
            // stop after the last line of the text
            if (i == array.length - 1) {
                // Example: 12 lines at 5 per page, page 3 draws indexes 10 and 11 and then leaves
                // the loop instead of reading index 12.
                i = 100;
            }
        }
        // scroll markers: "}" points down, "{" points up
        if (this.page == 1 && this.pageCount != 1) {
            this.font.setFont(image, 2);
            this.font.drawString(graphics, "}", 113, 82);
            return;
        }
        // The first page of several shows only the down marker, the last page only the up marker,
        // middle pages both, and a single page none.
        if (this.page == this.pageCount && this.pageCount != 1) {
            this.font.setFont(image, 2);
        }
        else {
            if (this.pageCount <= 1) {
                return;
            }
            this.font.setFont(image, 2);
            this.font.drawString(graphics, "}", 113, 82);
        }
        this.font.drawString(graphics, "{", 113, 80);
    }
    
    /**
     * Forwards the mapped id, or -1 for a key mapKey does not know, so app must already be bound.
     */
    public final void keyPressed(final int keyCode) {
        this.app.handleKey(mapKey(keyCode));
    }

    public final void keyReleased(final int keyCode) {
        this.app.handleKeyRelease(mapKey(keyCode));
    }
    
    /**
     * Draws the play screen in layers: backgrounds, kicker, ball with posts or titles, the wind
     * and power meters with the score, the badge, then the remaining-ball icons. The kicker and
     * the meters are hidden in phases 9, 10, 99 and 100, and drawResultTitle shows the end screens
     * in phases 10 and 100.
     */
    private void drawGameField(final Graphics graphics) {
        // Pause overlay
        if (this.paused) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(5, 44, 118, 20);
            graphics.setColor(255, 255, 255);
            graphics.drawString("- PAUSE -", 64, 46, Graphics.HCENTER | Graphics.TOP);
            return;
        }

        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.drawImage(this.backgrounds[1], 64, 90, Graphics.HCENTER | Graphics.TOP);

        // In phase 7 the top background switches between slots 0 and 2 on every paint.
        if (this.gameLogic.phase == 7) {
            if (this.animFrame < 10000) {
                ++this.animFrame;
            }
            else {
                this.animFrame = 0;
            }

            if (this.animFrame % 2 == 0) {
                graphics.drawImage(this.backgrounds[0], 64, 0, Graphics.HCENTER | Graphics.TOP);
            } else {
                graphics.drawImage(this.backgrounds[2], 64, 0, Graphics.HCENTER | Graphics.TOP);
            }
        }
        else {
            graphics.drawImage(this.backgrounds[0], 64, 0, Graphics.HCENTER | Graphics.TOP);
        }

        if (!(this.gameLogic.phase == 9 || this.gameLogic.phase == 10 || this.gameLogic.phase == 100 || this.gameLogic.phase == 99)) {
            this.drawKicker(graphics);
        }

        this.drawResultTitle(graphics);

        if (!(this.gameLogic.phase == 9 || this.gameLogic.phase == 10 || this.gameLogic.phase == 100 || this.gameLogic.phase == 99)) {
            graphics.drawImage(this.windImages[2], 128, 0, Graphics.RIGHT | Graphics.TOP);
            // A positive wind picks wind image 1; zero or negative wind picks image 0.
            if (this.gameLogic.wind > 0) {
                graphics.drawImage(this.windImages[1], 107, 17, Graphics.LEFT | Graphics.TOP);
            }
            else {
                graphics.drawImage(this.windImages[0], 107, 17, Graphics.LEFT | Graphics.TOP);
            }
            graphics.setColor(255, 0, 0);
            // The bar is three pixels per wind unit in a 176-wide layout, scaled to 128: wind -4
            // gives 12 * 128 / 176 = 8 pixels.
            graphics.fillRect(99, 36, Math.abs(this.gameLogic.wind) * 3 * 128 / 176, 3);
            this.drawPowerMeter(graphics);
            graphics.drawImage(this.scoreBg, 0, 0, Graphics.LEFT | Graphics.TOP);
            // The score ends with its last digit right-aligned at x 45.
            this.drawScore(graphics, this.gameLogic.score, 45, 5);
        }

        this.drawBadge(graphics);

        // Draws one icon per remaining ball with ball frame 3. x steps by 10 in the 176 layout:
        // ball 0 sits at 7 * 128 / 176 - 2 = 3, and ball 1 at 17 * 128 / 176 - 2 = 10.
        for (int i = 0; i < this.gameLogic.ballsLeft; ++i) {
            this.drawBall(graphics, 3, (7 + i * 10) * 128 / 176 - 2, 144);
        }

        if (this.gameLogic.phase == 0) {
            graphics.setColor(255, 0, 0);
            graphics.fillRect(0, 140, 128, 12);
            this.font.setFont(this.menuLabelFont, 1);
            this.font.drawString(graphics, "press 5 To begin", 64, 142);
        }
    }
    
    // Draws the number right-aligned at x, one digit image per 8 pixels.
    private void drawScore(final Graphics graphics, int value, final int x, final int y) {
        // The do-while makes a score of 0 still draw one digit. Example: 120 draws 0 at x, 2 at x
        // - 8 and 1 at x - 16.
        int offset = 0;
        do {
            graphics.drawImage(this.digitImages[value % 10], x - offset, y, Graphics.RIGHT | Graphics.TOP);
            value /= 10;
            offset += 8;
        } while (value != 0);
    }
    
    private void drawLoadingBar(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 128);
        graphics.drawImage(this.loadingImage, 64, 2, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(16777215);
        graphics.fillRect(4, 113, 120, 10);
        graphics.setColor(16711680);
        // The fill is drawn before the outline, so the outline stays on top of it.
        graphics.fillRect(4, 113, this.loadProgress * 120 / 20, 10);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(4, 113, 120, 10);
    }
    
    private void updateGame() {
        this.app.startGame();
    }
    
    private void drawIntro(final Graphics graphics) {
        clearWhite(graphics);
        // introImage is null before setScreen loads it for screen 2, after that screen is left, or
        // when the load failed; the screen then stays blank.
        if (this.introImage != null) {
            graphics.drawImage(this.introImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
    
    private static void clearWhite(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 128);
    }
    
    private void drawMainMenu(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 128);
        // Index 6 is skipped, so only six entries are drawn. session.selected counts in this
        // on-screen order, which differs from the item ids passed to drawMenuItem.
        for (int i = 0; i < 7; ++i) {
            final boolean selected = i == this.session.selected;
            int item;
            switch (i) {
                case 0: {
                    item = 0;
                    break;
                }
                case 1: {
                    item = 1;
                    break;
                }
                case 2: {
                    item = 7;
                    break;
                }
                case 3: {
                    item = 2;
                    break;
                }
                case 4: {
                    item = 11;
                    break;
                }
                case 5: {
                    item = 3;
                    break;
                }
                default: {
                    continue;
                }
            }
            // Rows step 15 pixels from y 15, so the six drawn rows sit at y 15 to 90.
            this.drawMenuItem(graphics, selected, item, 15 + i * 15);
        }
    }
    
    /**
     * Serves screen 6 and screen 3 while session.mainMode is clear. It draws four rows 20 pixels
     * apart from y 15, with item ids 8, 10, 9 and 3 in that order, and session.selected counts
     * these rows.
     */
    private void drawSubMenu(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 128);
        for (int i = 0; i < 4; ++i) {
            final boolean selected = i == this.session.selected;
            int item;
            switch (i) {
                case 0: {
                    item = 8;
                    break;
                }
                case 1: {
                    item = 10;
                    break;
                }
                case 2: {
                    item = 9;
                    break;
                }
                case 3: {
                    item = 3;
                    break;
                }
                default: {
                    continue;
                }
            }
            this.drawMenuItem(graphics, selected, item, 15 + i * 20);
        }
    }

    /**
     * Turns an item id into its label and draws it on a 110 by 12 bar whose shade marks the
     * selection. Id 4 and ids without a case give an empty label, which drawLeaderboard uses to
     * draw a plain bar.
     */
    private void drawMenuItem(final Graphics graphics, final boolean selected, final int item, final int y) {
        String s = "";
        switch (item) {
            case 0: {
                s = "start game";
                break;
            }
            case 1: {
                s = "instructions";
                break;
            }
            case 2: {
                s = "Global Scorecard";
                break;
            }
            case 3: {
                s = "exit";
                break;
            }
            case 4: {
                s = "";
                break;
            }
            case 7: {
                s = "top score";
                break;
            }
            case 8: {
                s = "continue";
                break;
            }
            case 9: {
                s = "main menu";
                break;
            }
            case 10: {
                s = "new game";
                break;
            }
            case 11: {
                s = "About Kestrel Games";
                break;
            }
        }
        if (selected) {
            graphics.setColor(48, 136, 179);
        }
        else {
            graphics.setColor(28, 80, 105);
        }
        this.font.setFont(this.menuLabelFont, 1);
        graphics.fillRect(9, y, 110, 12);
        this.font.drawString(graphics, s, 64, y + 2);
    }
    
    /**
     * Picks the text by router.title, which must not be null, and an unmatched title leaves only
     * the black fill. Each text has its own layout: 30 lines at 5 per page give 6 pages, 12 lines
     * at 6 give 2, and 6 lines at 8 fit one page.
     */
    private void drawInfoScreen(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 128);
        // The header bar uses the shade and position of a selected menu row at y 15.
        if (this.router.title.equals("Instructions")) {
            graphics.setColor(48, 136, 179);
            graphics.fillRect(9, 15, 110, 12);
            this.font.setFont(this.menuLabelFont, 1);
            this.font.drawString(graphics, "Instructions", 64, 17);
            this.textLines = new String[] { "Rugby Nation", "puts you at center", "stage in the", "world's greatest", "tournament. Take", "a kick at the", "goal and score", "points for your", "team.", "Use the Fire / 5", "key to choose the", "direction. Press", "5 to start the", "power meter. When", "you have reached", "the desired power,", "press 5 again.Keep", "your eye on the", "power meter and", "press 5 again as", "close to the ", "orange line for", "the greatest", "accuracy. Watch", "for the wind", "direction as that", "can have a big ", "impact on the ", "direction of", "the ball." };
            this.drawPagedText(graphics, this.textLines, 35, 5, 10, this.help2Image);
        }
        else if (this.router.title.equals("About Fugumobile")) {
            graphics.setColor(48, 136, 179);
            graphics.fillRect(9, 15, 110, 12);
            this.font.setFont(this.menuLabelFont, 1);
            this.font.drawString(graphics, "About Kestrel Games", 64, 17);
            this.textLines = new String[] { "Did you know that", "Fugu is a fatal", "delicacy?", "Now experience", "the same heart", "pounding but yet", "deliciously prepared", "menu of games @", "www.kestrelgames.example", "What are you", "waiting for?", "Get Hooked!" };
            this.drawPagedText(graphics, this.textLines, 30, 6, 8, this.help2Image);
        }
        else if (this.router.title.equals("Global Scorecard")) {
            graphics.setColor(48, 136, 179);
            graphics.fillRect(9, 15, 110, 12);
            this.font.setFont(this.menuLabelFont, 1);
            this.font.drawString(graphics, "Global Scorecard", 64, 17);
            this.textLines = new String[] { "Retrieval of", "Global Scorecard", "will depend on", "carrier networks", "and handset", "compatibility" };
            this.drawPagedText(graphics, this.textLines, 30, 8, 8, this.help2Image);
        }
        else if (this.router.title.equals("leaderboard")) {
            // This title draws only a menu bar with the label of item 11 at y 12.
            this.drawMenuItem(graphics, false, 11, 12);
        }
    }
    
    /**
     * Drawing of screen 5 is left entirely to the menuView that bind creates.
     */
    private void drawMenuView(final Graphics graphics) {
        this.menuView.paint(graphics, this.font);
    }
    
    /**
     * Chooses the image and position from ballState.frame. Frames 0 and 2 share slot 0 and frames
     * 1 and 3 share slot 1, matching the stages of loadBadgeImage, and a frame whose slot is not
     * loaded draws nothing. A negative x places part of the image beyond the left edge.
     */
    private void drawBadge(final Graphics graphics) {
        Image image;
        int x;
        int y;
        switch (this.ballState.frame) {
            case 0: {
                if (this.badgeImages[0] != null) {
                    image = this.badgeImages[0];
                    x = -51;
                    y = 75;
                    break;
                }
                return;
            }
            case 1: {
                if (this.badgeImages[1] != null) {
                    image = this.badgeImages[1];
                    x = -46;
                    y = 63;
                    break;
                }
                return;
            }
            case 2: {
                if (this.badgeImages[0] != null) {
                    image = this.badgeImages[0];
                    x = -22;
                    y = 53;
                    break;
                }
                return;
            }
            case 3: {
                if (this.badgeImages[1] != null) {
                    image = this.badgeImages[1];
                    x = -11;
                    y = 43;
                    break;
                }
                return;
            }
            case 4: {
                if (this.badgeImages[2] != null) {
                    image = this.badgeImages[2];
                    x = -5;
                    y = 45;
                    break;
                }
                return;
            }
            case 5: {
                if (this.badgeImages[3] != null) {
                    image = this.badgeImages[3];
                    x = 13;
                    y = 40;
                    break;
                }
                return;
            }
            default: {
                return;
            }
        }
        graphics.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }
    
    // Keeps only the image needed for the given stage in memory.
    final void loadBadgeImage(final int stage) {
        // A slot that is already loaded returns at once. Otherwise all four slots are cleared and
        // garbage collection is requested before the load, so two badge images are never held
        // together. A failed load leaves every slot null, and drawBadge then skips.
        switch (stage) {
            case 0:
            case 2: {
                if (this.badgeImages[0] == null) {
                    for (int i = 0; i < 4; ++i) {
                        this.badgeImages[i] = null;
                    }
                    System.gc();
                    try {
                        this.badgeImages[0] = Image.createImage("/ms0.png");
                    }
                    catch (IOException ex) {}
                }
                break;
            }
            case 1:
            case 3: {
                if (this.badgeImages[1] == null) {
                    for (int i = 0; i < 4; ++i) {
                        this.badgeImages[i] = null;
                    }
                    System.gc();
                    try {
                        this.badgeImages[1] = Image.createImage("/ms1.png");
                    }
                    catch (IOException ex) {}
                }
                break;
            }
            case 4: {
                if (this.badgeImages[2] == null) {
                    for (int i = 0; i < 4; ++i) {
                        this.badgeImages[i] = null;
                    }
                    System.gc();
                    try {
                        this.badgeImages[2] = Image.createImage("/ms2.png");
                    }
                    catch (IOException ex) {}
                }
                break;
            }
            case 5: {
                if (this.badgeImages[3] == null) {
                    for (int i = 0; i < 4; ++i) {
                        this.badgeImages[i] = null;
                    }
                    System.gc();
                    try {
                        this.badgeImages[3] = Image.createImage("/ms3.png");
                    }
                    catch (IOException ex) {}
                }
                break;
            }
        }
    }
    
    /**
     * Clears all seven slots and reloads slot n even when it is already filled, requesting garbage
     * collection in between; n outside 0 to 6 changes nothing. The slot index is the aimDirection
     * that drawKicker reads.
     */
    final void loadArImage(final int n) {
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
                for (int i = 0; i < 7; ++i) {
                    this.arImages[i] = null;
                }
                System.gc();
                try {
                    this.arImages[n] = Image.createImage("/ar/ar" + n + ".png");
                }
                catch (IOException ex) {}
                break;
            }
        }
    }
    
    /**
     * Phases 0 to 5 and 33 draw the ball in flight with the posts, phases 6, 7 and 8 the posts
     * plus one title, and phases 10 and 100 the end screen. A title that is still null is
     * requested from loadTitleImage instead of drawn, so it appears from the next paint on, and a
     * failed load is retried on every paint.
     */
    private void drawResultTitle(final Graphics graphics) {
        switch (this.gameLogic.phase) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 33: {
                // the posts are drawn over the ball when it is behind them
                if (!this.gameLogic.ballBehindPosts) {
                    drawPitchLines(graphics);
                    // Ball coordinates are fixed point with 4 fraction bits in a 176 by 208
                    // layout, scaled to 128 by 128. Example: x 1408 gives 1408 >> 4 = 88, and
                    // 88 * 128 / 176 = 64, the screen centre.
                    this.drawBall(graphics, this.gameLogic.getAnimFrame(), (this.gameLogic.x >> 4) * 128 / 176, (this.gameLogic.y >> 4) * 128 / 208);
                }
                else {
                    this.drawBall(graphics, this.gameLogic.getAnimFrame(), (this.gameLogic.x >> 4) * 128 / 176, (this.gameLogic.y >> 4) * 128 / 208);
                    drawPitchLines(graphics);
                }
                graphics.drawImage(this.dottedImage, 65, 119, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case 6: {
                drawPitchLines(graphics);
                graphics.drawImage(this.dottedImage, 65, 119, Graphics.HCENTER | Graphics.VCENTER);
                if (this.badLuckTitle != null) {
                    graphics.drawImage(this.badLuckTitle, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                this.loadTitleImage(0);
                break;
            }
            case 7: {
                drawPitchLines(graphics);
                graphics.drawImage(this.dottedImage, 65, 119, Graphics.HCENTER | Graphics.VCENTER);
                if (this.goalTitle != null) {
                    graphics.drawImage(this.goalTitle, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                this.loadTitleImage(1);
                break;
            }
            case 8: {
                drawPitchLines(graphics);
                graphics.drawImage(this.dottedImage, 64, 116, Graphics.HCENTER | Graphics.VCENTER);
                if (this.missedTitle != null) {
                    graphics.drawImage(this.missedTitle, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                }
                this.loadTitleImage(2);
                break;
            }
            // Phase 10 uses the set from loadTitleImage(3), whose files are named lose, and phase
            // 100 the set from loadTitleImage(4), named win, with the three images placed mirrored
            // left to right. Nothing is drawn until all three images of the set are loaded.
            case 10: {
                if (this.resultTitle != null && this.resultImage != null && this.moTitle != null) {
                    drawPitchLines(graphics);
                    graphics.drawImage(this.resultImage, 128, 124, Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawImage(this.moTitle, 0, 0, Graphics.LEFT | Graphics.TOP);
                    graphics.drawImage(this.resultTitle, 0, 128, Graphics.LEFT | Graphics.BOTTOM);
                    break;
                }
                this.loadTitleImage(3);
                break;
            }
            case 100: {
                if (this.resultTitle != null && this.resultImage != null && this.moTitle != null) {
                    drawPitchLines(graphics);
                    graphics.drawImage(this.resultImage, 0, 124, Graphics.LEFT | Graphics.BOTTOM);
                    graphics.drawImage(this.moTitle, 128, 0, Graphics.RIGHT | Graphics.TOP);
                    graphics.drawImage(this.resultTitle, 128, 128, Graphics.RIGHT | Graphics.BOTTOM);
                    break;
                }
                this.loadTitleImage(4);
                break;
            }
        }
    }
    
    /**
     * Both markers use powerArrow on the right edge, with positions in a 208-high layout scaled to
     * 128. The power marker rises two units per power point from 180: power 30 gives (180 - 60) *
     * 128 / 208 = 73. The accuracy marker moves from 180 by accuracy: accuracy 0 gives 180 * 128 /
     * 208 = 110.
     */
    private void drawPowerMeter(final Graphics graphics) {
        graphics.drawImage(this.powerBg, 128, 128, Graphics.RIGHT | Graphics.BOTTOM);
        graphics.drawImage(this.powerArrow, 128, (180 - this.gameLogic.power * 2) * 128 / 208, Graphics.RIGHT | Graphics.VCENTER);
        graphics.drawImage(this.powerArrow, 128, (180 + this.gameLogic.accuracy) * 128 / 208, Graphics.RIGHT | Graphics.VCENTER);
    }
    
    /**
     * Selects the slot and x from gameLogic.aimDirection 0 to 6, with directions 4, 5 and 6
     * sharing x 63. The image is drawn at y 106, and nothing is drawn while loadArImage has not
     * filled that slot.
     */
    private void drawKicker(final Graphics graphics) {
        Image image;
        int x;
        switch (this.gameLogic.aimDirection) {
            case 0: {
                if (this.arImages[0] != null) {
                    image = this.arImages[0];
                    x = 10;
                    break;
                }
                return;
            }
            case 1: {
                if (this.arImages[1] != null) {
                    image = this.arImages[1];
                    x = 31;
                    break;
                }
                return;
            }
            case 2: {
                if (this.arImages[2] != null) {
                    image = this.arImages[2];
                    x = 46;
                    break;
                }
                return;
            }
            case 3: {
                if (this.arImages[3] != null) {
                    image = this.arImages[3];
                    x = 58;
                    break;
                }
                return;
            }
            case 4: {
                if (this.arImages[4] != null) {
                    image = this.arImages[4];
                    x = 63;
                    break;
                }
                return;
            }
            case 5: {
                if (this.arImages[5] != null) {
                    image = this.arImages[5];
                    x = 63;
                    break;
                }
                return;
            }
            case 6: {
                if (this.arImages[6] != null) {
                    image = this.arImages[6];
                    x = 63;
                    break;
                }
                return;
            }
            default: {
                return;
            }
        }
        graphics.drawImage(image, x, 106, Graphics.LEFT | Graphics.TOP);
    }
    
    /**
     * Lists five rows from app.dataStore.scoreTable. Each row has a rule at y 40 + 10 * i with
     * rank, name and score 2 pixels below it, so row 0 text sits at y 42 and row 4 text at y 82.
     */
    private void drawTopScores(final Graphics graphics) {
        clearBlack(graphics);
        graphics.setColor(48, 136, 179);
        graphics.fillRect(9, 15, 110, 12);
        this.font.setFont(this.menuLabelFont, 1);
        this.font.drawString(graphics, "Top score", 64, 17);
        this.font.setFont(this.help2Image, 2);
        this.font.drawString(graphics, "No", 20, 30);
        this.font.drawString(graphics, "Name", 50, 30);
        this.font.drawString(graphics, "Score", 90, 30);
        for (int i = 0; i < 5; ++i) {
            graphics.setColor(255, 255, 255);
            graphics.drawLine(10, 40 + 10 * i, 118, 40 + 10 * i);
            this.font.drawString(graphics, String.valueOf(i + 1), 20, 40 + 10 * i + 2);
            this.font.drawString(graphics, String.valueOf(this.app.dataStore.scoreTable.names[i]), 50, 40 + 10 * i + 2);
            this.font.drawString(graphics, this.app.dataStore.scoreTable.values[i], 90, 40 + 10 * i + 2);
        }
    }
    
    /**
     * Draws an empty-label bar as header, then up to ten rows 9 pixels apart from y 30, with the
     * name at x 52 and the score at x 112. A row is skipped when its name is empty or is the text
     * null. The name entry must not be a null reference, since length is called on it.
     */
    private void drawLeaderboard(final Graphics graphics) {
        clearBlack(graphics);
        this.font.setFont(this.help2Image, 2);
        this.drawMenuItem(graphics, false, 4, 15);
        for (int i = 0; i < 10; ++i) {
            if (this.app.dataStore.scoreTable.globalScores[i][0].length() != 0 && !this.app.dataStore.scoreTable.globalScores[i][0].equals("null")) {
                this.font.drawString(graphics, String.valueOf(this.app.dataStore.scoreTable.globalScores[i][1]), 112, 30 + 9 * i);
                this.font.drawString(graphics, this.app.dataStore.scoreTable.globalScores[i][0], 52, 30 + 9 * i);
            }
        }
    }
    
    private static void clearBlack(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, 128, 128);
    }
    
    /**
     * Draws two uprights, each made of four one-pixel columns in different colours from y 0 to 93,
     * at x 41 to 44 and 88 to 91. A bar two rows high at y 64 and 65 joins them.
     */
    private static void drawPitchLines(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.drawLine(41, 0, 41, 93);
        graphics.drawLine(88, 0, 88, 93);
        graphics.setColor(15592941);
        graphics.drawLine(42, 0, 42, 93);
        graphics.drawLine(89, 0, 89, 93);
        graphics.setColor(11053224);
        graphics.drawLine(43, 0, 43, 93);
        graphics.drawLine(90, 0, 90, 93);
        graphics.setColor(4671303);
        graphics.drawLine(44, 0, 44, 93);
        graphics.drawLine(91, 0, 91, 93);
        graphics.setColor(12632256);
        graphics.drawLine(44, 64, 88, 64);
        graphics.setColor(9934743);
        graphics.drawLine(44, 65, 88, 65);
    }
    
    /**
     * Maps animation frames to the four ball images: 0 and 1 to image 0, 2 to 1, 3 and 4 to 2, and
     * 5 to 3; any other frame draws nothing. The image is centred on x and y.
     */
    private void drawBall(final Graphics graphics, final int frame, final int x, final int y) {
        int index;
        switch (frame) {
            case 0:
            case 1: {
                index = 0;
                break;
            }
            case 2: {
                index = 1;
                break;
            }
            case 3:
            case 4: {
                index = 2;
                break;
            }
            case 5: {
                index = 3;
                break;
            }
            default: {
                return;
            }
        }
        graphics.drawImage(this.ballImages[index], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * Starts the repaint loop on a new thread; each call creates another thread running run.
     */
    final void start() {
        (this.thread = new Thread(this)).start();
    }

    // Maps device key codes to the game's key ids; -1 for unknown keys.
    private static int mapKey(final int keyCode) {
        switch (keyCode) {
            case -7: {
                return 16;
            }
            case -6: {
                return 15;
            }
            case -5: {
                return 10;
            }
            case -4: {
                return 14;
            }
            case -3: {
                return 13;
            }
            case -2: {
                return 12;
            }
            // Both -1 and 1 give id 11.
            case -1:
            case 1: {
                return 11;
            }
            case Canvas.KEY_POUND: {
                return 18;
            }
            case Canvas.KEY_STAR: {
                return 17;
            }
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9: {
                // KEY_NUM0 to KEY_NUM9 are the consecutive codes of the characters 0 to 9, so the
                // subtraction yields the digit itself: KEY_NUM5 gives 5.
                return keyCode - Canvas.KEY_NUM0;
            }
            default: {
                return -1;
            }
        }
    }
    
    // Frees the images of the previous screen, loads those of the next one and switches to it.
    final void setScreen(final int previous, final int next) {
        // Screen 0 matches no case in paint, so a paint during the swap draws no half-loaded
        // screen; repaint only requests that paint.
        this.screen = 0;
        this.repaint();
        // Screens 1, 2 and 4 are the only ones whose images are freed here; the font images loaded
        // in the constructor are kept.
        switch (previous) {
            case 1: {
                this.loadingImage = null;
                break;
            }
            case 2: {
                this.introImage = null;
                break;
            }
            case 4: {
                this.backgrounds = null;
                this.ballImages = null;
                this.badgeImages = null;
                this.powerBg = null;
                this.powerArrow = null;
                this.arImages = null;
                this.windImages = null;
                this.scoreBg = null;
                this.badLuckTitle = null;
                this.goalTitle = null;
                this.missedTitle = null;
                this.moTitle = null;
                this.digitImages = null;
                this.dottedImage = null;
                break;
            }
        }
        System.gc();
        try {
            switch (next) {
                case 2: {
                    this.introImage = Image.createImage("/intro.png");
                    break;
                }
                case 4: {
                    this.backgrounds = new Image[3];
                    for (int i = 0; i < 3; ++i) {
                        this.backgrounds[i] = Image.createImage("/gamebg/bg" + i + ".png");
                    }
                    this.ballImages = new Image[4];
                    for (int i = 0; i < 4; ++i) {
                        this.ballImages[i] = Image.createImage("/ball" + i + ".png");
                    }
                    // The badge and kicker arrays start empty; loadBadgeImage and loadArImage fill
                    // one slot at a time during play.
                    this.badgeImages = new Image[4];
                    this.powerBg = Image.createImage("/power/bg.png");
                    this.powerArrow = Image.createImage("/power/arrow.png");
                    this.dottedImage = Image.createImage("/dotted.png");
                    this.arImages = new Image[7];
                    this.windImages = new Image[3];
                    for (int i = 0; i < 3; ++i) {
                        this.windImages[i] = Image.createImage("/wind/wind_" + i + ".png");
                    }
                    this.scoreBg = Image.createImage("/score/bg.png");
                    this.digitImages = new Image[10];
                    for (int i = 0; i < 10; ++i) {
                        this.digitImages[i] = Image.createImage("/score/" + i + ".png");
                    }
                    break;
                }
                case 12: {
                    this.loadingImage = Image.createImage("/loading.png");
                    break;
                }
            }
        }
        catch (IOException ex) {
            System.out.println("::" + next);
        }
        this.screen = next;
    }
    
    /**
     * Clears all six title fields first, so at most one set is held, and then loads the set chosen
     * by n. A failed load leaves the rest of that set null, and drawResultTitle calls this again
     * on the next paint.
     */
    private void loadTitleImage(final int n) {
        try {
            this.badLuckTitle = null;
            this.goalTitle = null;
            this.missedTitle = null;
            this.moTitle = null;
            this.resultImage = null;
            this.resultTitle = null;
            switch (n) {
                case 0: {
                    this.badLuckTitle = Image.createImage("/title/bad_luck.png");
                    break;
                }
                case 1: {
                    this.goalTitle = Image.createImage("/title/goal.png");
                    break;
                }
                case 2: {
                    this.missedTitle = Image.createImage("/title/missed.png");
                    break;
                }
                case 3: {
                    this.moTitle = Image.createImage("/title/mo.png");
                    this.resultImage = Image.createImage("/lose.png");
                    this.resultTitle = Image.createImage("/title/lose.png");
                    break;
                }
                case 4: {
                    this.moTitle = Image.createImage("/title/mo.png");
                    this.resultImage = Image.createImage("/win.png");
                    this.resultTitle = Image.createImage("/title/win.png");
                    break;
                }
            }
        }
        catch (IOException ex) {}
    }
}

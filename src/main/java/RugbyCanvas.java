/*
 * Draws every screen of a small kicking game on a fixed 128x160 layout and turns key presses into
 * game key codes for the controller. A background thread started by startGameThread calls repaint
 * every 80 ms. On each repaint, paint picks a drawer from screenState, and the drawers read shared
 * objects such as gameLogic, shotState, game and the controller's score table. setScreen swaps
 * screens: it frees the old screen's images, loads the new screen's set, and only then sets
 * screenState. attachController must run before keys arrive or the menu overlay is drawn, since
 * both use the controller and menuView.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Full-screen canvas that is also the Runnable of the repaint thread; all screen state and loaded
 * images live in its package-visible fields.
 */
public final class RugbyCanvas extends FullCanvas implements Runnable {

    // --- Game state ---
    GameSession game;
    /**
     * Created and started by startGameThread; it runs run() until running is false.
     */
    Thread gameThread;
    /**
     * Read by the repaint loop on each pass, so clearing it ends the loop after the current sleep.
     */
    boolean running = true;

    // --- Screen state ---
    int screenState;                // 0=transition, 1=loading, 2=intro, 3=menu, 4=game,
                                    // 5=menu view, 6=options, 7=info, 8=submit score,
                                    // 9=info with prompts, 10=top scores, 11=global scoreboard,
                                    // 12=new game
    int loadProgress;

    // --- Text display ---
    String[] textLines;
    /**
     * 1-based page shown by drawPagedText; it is clamped to 1..pageCount on every draw, so callers
     * may step it past either end.
     */
    int pageIndex;
    /**
     * Recomputed by each drawPagedText call from the line count, for example 31 lines at 7 per
     * page gives 5.
     */
    int pageCount;

    // --- Whistle played flag ---
    int whistlePlayed;

    // --- Game scene state ---
    int animFrame;

    // --- Sprites and images ---
    Image introImage;
    Image menuBackground;
    /**
     * Index 0 is the upper background and 1 the lower one drawn at y 90; index 2 alternates with 0
     * while phase is 7.
     */
    Image[] pitchImages;        // background frames
    Image powerBarImage;
    Image powerArrowImage;
    Image scoreBackground;
    Image badLuckTitle;
    Image goalTitle;
    Image missedTitle;
    Image dottedLine;
    Image moTitle;
    Image loadingImage;
    Image loseImage;
    Image loseTitle;
    /**
     * Four frames, chosen by drawBallSprite from a six-value ball frame number.
     */
    Image[] ballImages;         // ball sprite frames
    /**
     * Filled lazily by loadMessageImage, which keeps at most one of the four slots loaded;
     * drawMessageIcon skips empty slots.
     */
    Image[] messageImages;
    /**
     * Seven slots, one per aim direction, filled one at a time by loadAimImage; drawKickerSprite
     * draws nothing for an empty slot.
     */
    Image[] aimImages;          // aiming direction icons
    /**
     * Index 2 is the frame drawn at the top right; 0 and 1 are the arrows picked by the sign of
     * gameLogic.wind.
     */
    Image[] windImages;         // wind frames
    /**
     * Digit images indexed by their value, used by drawNumber.
     */
    Image[] digitImages;        // score digit sprites

    // --- Menu UI images ---
    Image menuFrameA;
    /**
     * Passed to fontRenderer.setFont with style 1 for title bars and menu labels.
     */
    Image menuFrameB;
    /**
     * Passed to fontRenderer.setFont with style 2 for body text, prompts and page arrows.
     */
    Image helpFrame;

    // --- Sound ---
    Player introMusic;
    /**
     * Started by playKickSound only when sound is enabled.
     */
    Player kickSound;
    /**
     * Started from drawGameScene once while phase is 0.
     */
    Player whistleSound;

    // --- Controller and view ---
    GameApp controller;
    /**
     * Built by attachController from the two menu images; it paints screen state 5.
     */
    MenuView menuView;
    /**
     * Its title string selects which text drawInfoScreen shows.
     */
    ScreenRouter menuState;

    /**
     * When set, drawGameScene paints only the pause box and skips the rest of the scene.
     */
    boolean paused = false;
    TextRenderer fontRenderer;

    // --- Shot and game logic ---
    BallState shotState;
    /**
     * Source of phase, ball position, wind, power, accuracy, score and balls left for every
     * game-scene drawer.
     */
    GameLogic gameLogic;

    /**
     * Builds the helper objects, starts in the loading screen and loads the images needed before
     * attachController runs.
     */
    RugbyCanvas() {
        game = new GameSession();
        fontRenderer = new TextRenderer();
        shotState = new BallState();
        gameLogic = new GameLogic();
        menuState = new ScreenRouter(fontRenderer);

        // State 1 paints the loading bar from loadProgress, which starts empty.
        screenState = 1;
        loadProgress = 0;

        // Load initial UI images
        try {
            // All four loads share one try, so a failing load skips the ones after it and leaves
            // them null. menuFrameA and menuFrameB must be loaded before attachController builds
            // menuView.
            loadingImage = Image.createImage("/loading.png");
            menuFrameA = Image.createImage("/text/Menu1.png");
            menuFrameB = Image.createImage("/text/Menu2.png");
            helpFrame = Image.createImage("/text/Help2.png");
        } catch (IOException e) {
        }

        // Init music players
        try {
            // Each player is prefetched here so later start() calls need not read the resource. A
            // failure stops the remaining players from being created, and the play and stop
            // methods then swallow the exception raised on a null player.
            introMusic = Manager.createPlayer(getClass().getResourceAsStream("/score/intro.mid"), "audio/midi");
            introMusic.prefetch();
            introMusic.realize();

            kickSound = Manager.createPlayer(getClass().getResourceAsStream("/score/kick.mid"), "audio/midi");
            kickSound.prefetch();
            kickSound.realize();

            whistleSound = Manager.createPlayer(getClass().getResourceAsStream("/score/whistle.mid"), "audio/midi");
            whistleSound.prefetch();
            whistleSound.realize();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    // Play intro music if sound is on
    private void playIntroMusic() {
        // Called on each repaint of the menu-type screens, so it relies on start() having no
        // effect on a player that is already playing; any exception is swallowed.
        if (game.soundEnabled) {
            try {
                introMusic.start();
            } catch (Exception _ex) {
            }
        }
    }

    // Play the kick sound effect
    final void playKickSound() {
        // Skipped when sound is off; a failure to start is ignored, so a kick never interrupts the
        // game.
        if (game.soundEnabled) {
            try {
                kickSound.start();
            } catch (Exception _ex) {
            }
        }
    }

    // Stop intro music
    final void stopIntroMusic() {
        // The stop is gated on the same sound flag as the start.
        if (game.soundEnabled) {
            try {
                introMusic.stop();
            } catch (Exception _ex) {
            }
        }
    }

    // Attach the input controller to all subcomponents
    final void attachController(GameApp controller) {
        // Links the controller back to this canvas and hands it to each helper. keyPressed,
        // keyReleased, startNewGame and the score screens dereference controller, so this must run
        // before they do.
        this.controller = controller;
        this.controller.canvas = this;
        this.game.controller = controller;
        this.shotState.controller = controller;
        this.gameLogic.setController(controller);
        // menuView needs the menu images loaded by the constructor, so it is built here rather
        // than earlier.
        menuView = new MenuView(menuFrameA, menuFrameB, controller);
    }

    // Main Canvas paint: dispatches to the appropriate screen drawer
    public final void paint(Graphics g) {
        // Runs for each repaint. State 0, used by setScreen during a switch, has no case, so only
        // the border strips are painted then.
        switch (screenState) {
            case 1:
                drawLoadingScreen(g);
                break;

            case 2:
                drawIntroScreen(g);
                // The intro music is requested on every repaint of the menu-type screens, but not
                // in states 1, 4, 5, 8 and 12.
                playIntroMusic();
                break;

            case 3:
                // game.mainMode picks between the seven-row main menu and the four-row in-game
                // menu under the same state.
                if (game.mainMode) {
                    drawMainMenu(g);
                } else {
                    drawOptionsMenu(g);
                }
                playIntroMusic();
                break;

            case 4:
                drawGameScene(g);
                break;

            case 5:
                drawMenuOverlay(g);
                break;

            case 6:
                drawOptionsMenu(g);
                playIntroMusic();
                break;

            case 7:
                drawInfoScreen(g);
                playIntroMusic();
                break;

            case 8:
                // Fills the screen in the current color before the optional background image.
                g.fillRect(0, 0, 128, 160);
                if (menuBackground != null) {
                    g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
                }

                // Nine lines at nine per page make a single page, so drawPagedText draws no page
                // arrows here.
                textLines = new String[]{
                    "Submit your score", "to compete with",
                    "gamers all round", "the globe.",
                    "(This feature", "will depend on",
                    "carrier networks", "and handset",
                    "compatibility.)"
                };
                drawPagedText(g, textLines, 32, 9, 9, helpFrame);

                // The title bar uses the same blue as a selected menu row.
                g.setColor(48, 136, 179);
                g.fillRect(9, 15, 110, 12);
                fontRenderer.setFont(menuFrameB, 1);
                fontRenderer.drawString(g, "submit score", 64, 17);

                fontRenderer.setFont(helpFrame, 2);
                // The labels name the star and pound keys, which mapKeyCode turns into 17 and 18.
                fontRenderer.drawString(g, "Yes(*)", 20, 150);
                fontRenderer.drawString(g, "No(#)", 113, 150);
                break;

            case 9:
                // Shows the same text page as state 7, plus continue and back prompts drawn over
                // its bottom row.
                drawInfoScreen(g);
                fontRenderer.setFont(helpFrame, 2);
                fontRenderer.drawString(g, "Continue(*)", 30, 150);
                fontRenderer.drawString(g, "Back(#)", 108, 150);
                playIntroMusic();
                break;

            case 10:
                drawTopScore(g);
                playIntroMusic();
                break;

            case 11:
                drawScoreboard(g);
                playIntroMusic();
                break;

            case 12:
                // State 12 draws nothing itself. It stops the music and asks the controller to
                // start a game, and it does this on each repaint while the state stays 12.
                stopIntroMusic();
                startNewGame();
                break;
        }

        // Border decorations
        // Screens are laid out for 128x160. The strips to the right of and below that area are
        // painted black on every frame.
        g.setColor(0, 0, 0);
        g.fillRect(128, 0, 128, 160);
        g.fillRect(0, 160, 128, 40);
    }

    // Game thread — repaints at ~12.5 FPS
    public final void run() {
        // Each pass repaints and then sleeps 80 ms, about 12.5 frames a second. paint advances
        // animFrame, so the goal flashing follows this rate. An interrupt is printed and the loop
        // keeps going.
        while (running) {
            repaint();
            try {
                Thread.sleep(80L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    // Paginated text renderer with scroll indicators
    private void drawPagedText(Graphics g, String[] lines, int yStart, int linesPerPage, int lineHeight, Image borderImage) {
        // Ceiling division of lines by page size; for example 12 lines at 6 per page gives 2
        // pages, and 6 lines at 8 per page gives 1.
        this.pageCount = (lines.length % linesPerPage == 0)
            ? (lines.length / linesPerPage)
            : (lines.length / linesPerPage + 1);
        // Clamping here lets key handlers move pageIndex without knowing the page count.
        if (pageIndex < 1) {
            pageIndex = 1;
        }
        if (pageIndex > pageCount) {
            pageIndex = pageCount;
        }
        // idx walks the absolute line numbers of the current page, from (pageIndex-1)*linesPerPage
        // up to the page end; lineY is its row within the page.
        for (int idx = pageIndex * linesPerPage - linesPerPage; idx < pageIndex * linesPerPage; idx++) {
            fontRenderer.setFont(borderImage, 2);
            int lineY = idx - pageIndex * linesPerPage + linesPerPage;
            fontRenderer.drawString(g, lines[idx], 64, yStart + lineY * lineHeight);
            if (idx == lines.length - 1) {
                idx = 100;
            }
        }
        // The arrows mark where more pages lie. A } appears alone on the first page and a { alone
        // on the last; both appear on pages in between, and neither appears when everything fits
        // on one page.
        if (pageIndex == 1 && pageCount != 1) {
            fontRenderer.setFont(borderImage, 2);
            fontRenderer.drawString(g, "}", 108, 110);
        } else if (pageIndex == pageCount && pageCount != 1) {
            fontRenderer.setFont(borderImage, 2);
            fontRenderer.drawString(g, "{", 108, 107);
        } else if (pageCount > 1) {
            fontRenderer.setFont(borderImage, 2);
            fontRenderer.drawString(g, "}", 108, 110);
            fontRenderer.drawString(g, "{", 108, 107);
        }
    }

    // Input handlers
    public final void keyPressed(int keyCode) {
        // Unknown codes reach the controller as -1.
        controller.handleKey(mapKeyCode(keyCode));
    }

    public final void keyReleased(int keyCode) {
        // Releases use the same mapping, so press and release codes match.
        controller.handleKeyRelease(mapKeyCode(keyCode));
    }

    // Scene drawers -----------------------------------------------------------

    private void drawGameScene(Graphics g) {
        // The pause box is drawn over the previous frame without clearing it. The return skips all
        // game drawing and the whistle check.
        if (paused) {
            g.setColor(0, 0, 0);
            g.fillRect(5, 60, 118, 20);
            g.setColor(255, 255, 255);
            g.drawString("- PAUSE -", 64, 62, Graphics.HCENTER | Graphics.TOP);
            return;
        }
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 128, 160);
        // The lower background is drawn first, then the upper one; during phase 7 the upper one
        // alternates with pitchImages[2] on each repaint.
        g.drawImage(pitchImages[1], 64, 90, Graphics.HCENTER | Graphics.TOP);
        if (gameLogic.phase != 7) {
            g.drawImage(pitchImages[0], 64, 0, Graphics.HCENTER | Graphics.TOP);
        } else {
            // animFrame wraps to 0 at 10000 so the counter stays bounded; only its parity is used.
            if (animFrame < 10000) {
                animFrame++;
            } else {
                animFrame = 0;
            }
            if (animFrame % 2 == 0) {
                g.drawImage(pitchImages[0], 64, 0, Graphics.HCENTER | Graphics.TOP);
            } else {
                g.drawImage(pitchImages[2], 64, 0, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // Phases 9, 10, 99 and 100 hide the kicker, wind, power meter and score. The ball-state
        // layer, message icon and remaining-ball icons are still drawn.
        if (gameLogic.phase != 9 && gameLogic.phase != 10 && gameLogic.phase != 100 && gameLogic.phase != 99) {
            drawKickerSprite(g);
        }
        drawBallState(g);
        if (gameLogic.phase != 9 && gameLogic.phase != 10 && gameLogic.phase != 100 && gameLogic.phase != 99) {
            g.drawImage(windImages[2], 128, 0, Graphics.RIGHT | Graphics.TOP);
            // Arrow frame 1 is used for positive wind and frame 0 otherwise, including zero.
            g.drawImage(gameLogic.wind > 0 ? windImages[1] : windImages[0], 107, 17, Graphics.LEFT | Graphics.TOP);
            g.setColor(255, 0, 0);
            // Bar length is three pixels per wind unit, scaled from 176 to 128 wide and truncated.
            // For example, wind -4 gives 12 * 128 / 176 = 8 pixels, and zero wind draws an empty
            // bar.
            g.fillRect(99, 36, (Math.abs(gameLogic.wind) * 3 * 128) / 176, 3);
            drawPowerMeter(g);
            g.drawImage(scoreBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            // Score digits are right-aligned, with the last digit ending at x 45.
            drawNumber(g, gameLogic.score, 45, 5);
        }
        drawMessageIcon(g);
        // One small ball is drawn per remaining ball, 10 units apart in 176-wide coordinates, so
        // the first two land at x 3 and 10. Frame 3 selects ballImages[2].
        for (int idx = 0; idx < gameLogic.ballsLeft; idx++) {
            drawBallSprite(g, 3, ((7 + idx * 10) * 128) / 176 - 2, 144);
        }
        if (gameLogic.phase == 0) {
            // whistlePlayed makes the whistle start once instead of on every repaint while phase 0
            // lasts.
            if (game.soundEnabled && whistlePlayed == 0) {
                try {
                    whistleSound.start();
                } catch (Exception _ex) {
                }
                whistlePlayed = 1;
            }
            // The red prompt bar at the bottom stays until the phase leaves 0.
            g.setColor(255, 0, 0);
            g.fillRect(0, 140, 128, 12);
            fontRenderer.setFont(menuFrameB, 1);
            fontRenderer.drawString(g, "press 5 To begin", 64, 142);
        }
    }

    /**
     * Draws right to left, one digit per 8 px step, and the do-while makes 0 still draw a single
     * digit. For example, 305 draws 5 ending at xCenter, 0 ending 8 px left of it, and 3 ending 16
     * px left.
     */
    private void drawNumber(Graphics g, int value, int xCenter, int y) {
        int offset = 0;
        do {
            g.drawImage(digitImages[value % 10], xCenter - offset, y, Graphics.RIGHT | Graphics.TOP);
            value /= 10;
            offset += 8;
        } while (value != 0);
    }

    private void drawLoadingScreen(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 160);
        g.drawImage(loadingImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(255, 255, 255);
        g.fillRect(4, 140, 120, 10);
        g.setColor(255, 0, 0);
        // Bar width scales loadProgress over 20 steps to 120 px, so 10 gives 60 px and 20 fills
        // the bar.
        g.fillRect(4, 140, (loadProgress * 120) / 20, 10);
        g.setColor(0, 0, 0);
        g.drawRect(4, 140, 120, 10);
    }

    private void startNewGame() {
        // Called from paint, so it runs again on each repaint while screenState stays 12.
        controller.startGame();
    }

    private void drawIntroScreen(Graphics g) {
        // The intro image is optional; without it the screen stays white.
        clearScreen(g);
        if (introImage != null) {
            g.drawImage(introImage, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private static void clearScreen(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 128, 160);
    }

    /**
     * Fills the screen in the current color, then draws the optional background, then seven rows
     * whose item types come from a fixed row-to-type mapping.
     */
    private void drawMainMenu(Graphics g) {
        g.fillRect(0, 0, 128, 160);
        if (menuBackground != null) {
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        for (int idx = 0; idx < 7; idx++) {
            boolean selected = idx == game.selected;
            // Rows are 15 px apart starting at y 15, and game.selected counts rows, not item
            // types.
            int yPos = 15 + idx * 15;
            switch (idx) {
                case 0:
                    drawMenuItem(g, selected, 0, yPos);
                    break;
                case 1:
                    drawMenuItem(g, selected, 1, yPos);
                    break;
                case 2:
                    // While sound is on, the row shows sound off, and while it is off, it shows
                    // sound on, so the label is the opposite of the current setting.
                    if (game.soundEnabled) {
                        drawMenuItem(g, selected, 5, yPos);
                    } else {
                        drawMenuItem(g, selected, 6, yPos);
                    }
                    break;
                case 3:
                    drawMenuItem(g, selected, 7, yPos);
                    break;
                case 4:
                    drawMenuItem(g, selected, 2, yPos);
                    break;
                case 5:
                    drawMenuItem(g, selected, 11, yPos);
                    break;
                case 6:
                    drawMenuItem(g, selected, 3, yPos);
                    break;
            }
        }
    }

    private void drawOptionsMenu(Graphics g) {
        g.fillRect(0, 0, 128, 160);
        if (menuBackground != null) {
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        // Four rows 20 px apart: continue, new game, main menu and exit, in that order;
        // game.selected indexes these rows.
        for (int idx = 0; idx < 4; idx++) {
            boolean selected = idx == game.selected;
            int yPos = 15 + idx * 20;
            switch (idx) {
                case 0:
                    drawMenuItem(g, selected, 8, yPos);
                    break;
                case 1:
                    drawMenuItem(g, selected, 10, yPos);
                    break;
                case 2:
                    drawMenuItem(g, selected, 9, yPos);
                    break;
                case 3:
                    drawMenuItem(g, selected, 3, yPos);
                    break;
            }
        }
    }

    /**
     * Maps itemType 0 to 11 to a label. Any other value, like type 4, gives an empty label, and
     * drawScoreboard uses type 4 to draw a bar with no text.
     */
    private void drawMenuItem(Graphics g, boolean selected, int itemType, int yPos) {
        String label = "";
        switch (itemType) {
            case 0:
                label = "start game";
                break;
            case 1:
                label = "instructions";
                break;
            case 2:
                label = "Global Scorecard";
                break;
            case 3:
                label = "exit";
                break;
            case 4:
                label = "";
                break;
            case 5:
                label = "sound off";
                break;
            case 6:
                label = "sound on";
                break;
            case 7:
                label = "top score";
                break;
            case 8:
                label = "continue";
                break;
            case 9:
                label = "main menu";
                break;
            case 10:
                label = "new game";
                break;
            case 11:
                label = "About Fugumobile";
                break;
        }
        // The lighter blue marks the selected row, and the bar is filled before the label so the
        // text sits on top.
        if (selected) {
            g.setColor(48, 136, 179);
        } else {
            g.setColor(28, 80, 105);
        }
        fontRenderer.setFont(menuFrameB, 1);
        g.fillRect(9, yPos, 110, 12);
        fontRenderer.drawString(g, label, 64, yPos + 2);
    }

    private void drawInfoScreen(Graphics g) {
        g.fillRect(0, 0, 128, 160);
        if (menuBackground != null) {
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        // The page is chosen by an exact, case-sensitive match on menuState.title.
        if (menuState.title.equals("Instructions")) {
            g.setColor(48, 136, 179);
            g.fillRect(9, 15, 110, 12);
            fontRenderer.setFont(menuFrameB, 1);
            fontRenderer.drawString(g, "Instructions", 64, 17);
            textLines = new String[]{
                "Rugby Nation", "puts you at center",
                "stage in the", "world's greatest",
                "tournament. Take", "a kick at the",
                "goal and score", "points for your",
                "team.", "",
                "Use the Fire / 5", "key to choose the",
                "direction. Press", "5 to start the",
                "power meter. When", "you have reached",
                "the desired power,", "press 5 again.Keep",
                "your eye on the", "power meter and",
                "press 5 again as", "close to the",
                "orange line for", "the greatest",
                "accuracy. Watch", "for the wind",
                "direction as that", "can have a big",
                "impact on the ", "direction of the",
                "ball."
            };
            // 31 lines at 7 per page give 5 pages, starting at y 35 with rows 10 px apart.
            drawPagedText(g, textLines, 35, 7, 10, helpFrame);
        } else if (menuState.title.equals("About Fugumobile")) {
            g.setColor(48, 136, 179);
            g.fillRect(9, 15, 110, 12);
            fontRenderer.setFont(menuFrameB, 1);
            fontRenderer.drawString(g, "About Fugumobile", 64, 17);
            textLines = new String[]{
                "Did you know that", "Fugu is a fatal",
                "delicacy?", "Now experience",
                "the same heart", "pounding but yet",
                "deliciously prepared", "menu of games @",
                "www.fugumobile.com", "What are you",
                "waiting for?", "Get Hooked!"
            };
            // 12 lines at 6 per page give 2 pages.
            drawPagedText(g, textLines, 45, 6, 10, helpFrame);
        } else if (menuState.title.equals("Global Scorecard")) {
            g.setColor(48, 136, 179);
            g.fillRect(9, 15, 110, 12);
            fontRenderer.setFont(menuFrameB, 1);
            fontRenderer.drawString(g, "Global Scorecard", 64, 17);
            textLines = new String[]{
                "Retrieval of", "Global Scorecard",
                "will depend on", "carrier networks",
                "and handset", "compatibility"
            };
            // 6 lines fit on one page of 8.
            drawPagedText(g, textLines, 40, 8, 10, helpFrame);
        } else if (menuState.title.equals("leaderboard")) {
            // An unmatched title draws only the background.
            drawMenuItem(g, false, 11, 12);
        }
    }

    private void drawMenuOverlay(Graphics g) {
        // menuView draws the whole screen itself with the shared font renderer.
        menuView.paint(g, fontRenderer);
    }

    private void drawMessageIcon(Graphics g) {
        // shotState.frame picks both the image and its offset. Frames 0 and 2 share image 0 and
        // frames 1 and 3 share image 1, each drawn at a different place, and any other frame draws
        // nothing. Negative x values start the image left of the screen.
        switch (shotState.frame) {
            case 0:
                if (messageImages[0] != null) {
                    g.drawImage(messageImages[0], -51, 75, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 1:
                if (messageImages[1] != null) {
                    g.drawImage(messageImages[1], -46, 63, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 2:
                if (messageImages[0] != null) {
                    g.drawImage(messageImages[0], -22, 53, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 3:
                if (messageImages[1] != null) {
                    g.drawImage(messageImages[1], -11, 43, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 4:
                if (messageImages[2] != null) {
                    g.drawImage(messageImages[2], -5, 45, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 5:
                if (messageImages[3] != null) {
                    g.drawImage(messageImages[3], 13, 40, Graphics.LEFT | Graphics.TOP);
                }
                break;
        }
    }

    /**
     * Needs messageImages to exist, which setScreen only guarantees for state 4.
     */
    final void loadMessageImage(int iconType) {
        // Each branch first checks whether the needed slot is already loaded, so repeat calls load
        // nothing. Otherwise it clears all four slots and calls System.gc() before loading,
        // keeping a single message image in memory. Icon types 0 and 2 share one file, as do 1 and
        // 3, matching drawMessageIcon. A failed load leaves the slot null.
        switch (iconType) {
            case 0:
            case 2:
                if (messageImages[0] == null) {
                    for (int idx = 0; idx < 4; idx++) {
                        messageImages[idx] = null;
                    }
                    System.gc();
                    try {
                        messageImages[0] = Image.createImage("/ms0.png");
                    } catch (IOException ex) {
                    }
                }
                break;
            case 1:
            case 3:
                if (messageImages[1] == null) {
                    for (int idx = 0; idx < 4; idx++) {
                        messageImages[idx] = null;
                    }
                    System.gc();
                    try {
                        messageImages[1] = Image.createImage("/ms1.png");
                    } catch (IOException ex) {
                    }
                }
                break;
            case 4:
                if (messageImages[2] == null) {
                    for (int idx = 0; idx < 4; idx++) {
                        messageImages[idx] = null;
                    }
                    System.gc();
                    try {
                        messageImages[2] = Image.createImage("/ms2.png");
                    } catch (IOException ex) {
                    }
                }
                break;
            case 5:
                if (messageImages[3] == null) {
                    for (int idx = 0; idx < 4; idx++) {
                        messageImages[idx] = null;
                    }
                    System.gc();
                    try {
                        messageImages[3] = Image.createImage("/ms3.png");
                    } catch (IOException ex) {
                    }
                }
                break;
        }
    }

    /**
     * Unlike loadMessageImage, this reloads even when the slot already holds the image. It clears
     * all seven slots, collects garbage, then loads one file. Values outside 0 to 6 do nothing.
     */
    final void loadAimImage(int dirIndex) {
        switch (dirIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                for (int idx = 0; idx < 7; idx++) {
                    aimImages[idx] = null;
                }
                System.gc();
                try {
                    // The file name is built from the index, so 3 loads /ar/ar3.png.
                    aimImages[dirIndex] = Image.createImage("/ar/ar" + dirIndex + ".png");
                } catch (IOException ex) {
                }
                break;
        }
    }

    private void drawBallState(Graphics g) {
        // Phases 0 to 5 and 33 draw the moving ball, 6, 7 and 8 show a result title, and 10 and
        // 100 show the two end layouts. Other phases draw nothing here.
        switch (gameLogic.phase) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 33:
                // ballBehindPosts sets the draw order: the lines go over the ball when it is
                // behind, and the ball goes over the lines otherwise.
                if (!gameLogic.ballBehindPosts) {
                    drawPitchLines(g);
                    // Ball coordinates carry 4 fraction bits and are laid out for 176x208. For
                    // example, x 1408 >> 4 = 88, and 88 * 128 / 176 = 64.
                    drawBallSprite(g, gameLogic.getAnimFrame(),
                        (gameLogic.x >> 4) * 128 / 176,
                        (gameLogic.y >> 4) * 128 / 208);
                } else {
                    drawBallSprite(g, gameLogic.getAnimFrame(),
                        (gameLogic.x >> 4) * 128 / 176,
                        (gameLogic.y >> 4) * 128 / 208);
                    drawPitchLines(g);
                }
                g.drawImage(dottedLine, 65, 119, Graphics.HCENTER | Graphics.VCENTER);
                break;

            case 6:
                drawPitchLines(g);
                g.drawImage(dottedLine, 65, 119, Graphics.HCENTER | Graphics.VCENTER);
                // A missing title triggers loadResultImages, which frees the other result images;
                // the title then appears from the next repaint.
                if (badLuckTitle != null) {
                    g.drawImage(badLuckTitle, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    loadResultImages(0);
                }
                break;

            case 7:
                drawPitchLines(g);
                g.drawImage(dottedLine, 65, 119, Graphics.HCENTER | Graphics.VCENTER);
                if (goalTitle != null) {
                    g.drawImage(goalTitle, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    loadResultImages(1);
                }
                break;

            case 8:
                drawPitchLines(g);
                // Phase 8 places the dotted line one pixel left and three pixels higher than
                // phases 6 and 7.
                g.drawImage(dottedLine, 64, 116, Graphics.HCENTER | Graphics.VCENTER);
                if (missedTitle != null) {
                    g.drawImage(missedTitle, 64, 80, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    loadResultImages(2);
                }
                break;

            case 10:
                // Needs all three end images, and until they load only the load is requested.
                // Phase 10 loads the lose set and puts the large image bottom right, the header
                // top left and the title bottom left.
                if (loseTitle != null && loseImage != null && moTitle != null) {
                    drawPitchLines(g);
                    g.drawImage(loseImage, 128, 156, Graphics.RIGHT | Graphics.BOTTOM);
                    g.drawImage(moTitle, 0, 0, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(loseTitle, 0, 160, Graphics.LEFT | Graphics.BOTTOM);
                } else {
                    loadResultImages(3);
                }
                break;

            case 100:
                // Phase 100 loads the win set into the same three fields and mirrors the phase 10
                // layout.
                if (loseTitle != null && loseImage != null && moTitle != null) {
                    drawPitchLines(g);
                    g.drawImage(loseImage, 0, 156, Graphics.LEFT | Graphics.BOTTOM);
                    g.drawImage(moTitle, 128, 0, Graphics.RIGHT | Graphics.TOP);
                    g.drawImage(loseTitle, 128, 160, Graphics.RIGHT | Graphics.BOTTOM);
                } else {
                    loadResultImages(4);
                }
                break;
        }
    }

    private void drawPowerMeter(Graphics g) {
        // Both arrows share one image and sit at the right edge. The first rises 2 units per power
        // point and the second moves with accuracy, each scaled from 208 to 128 high and shifted
        // 32 px down. For example, power 50 gives (180 - 100) * 128 / 208 + 32 = 81.
        g.drawImage(powerBarImage, 128, 160, Graphics.RIGHT | Graphics.BOTTOM);
        g.drawImage(powerArrowImage, 128, (180 - gameLogic.power * 2) * 128 / 208 + 32, Graphics.RIGHT | Graphics.VCENTER);
        g.drawImage(powerArrowImage, 128, (180 + gameLogic.accuracy) * 128 / 208 + 32, Graphics.RIGHT | Graphics.VCENTER);
    }

    private void drawKickerSprite(Graphics g) {
        // Directions 4 to 6 share x 63, and a slot not yet filled by loadAimImage draws nothing.
        switch (gameLogic.aimDirection) {
            case 0:
                if (aimImages[0] != null) {
                    g.drawImage(aimImages[0], 10, 106, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 1:
                if (aimImages[1] != null) {
                    g.drawImage(aimImages[1], 31, 106, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 2:
                if (aimImages[2] != null) {
                    g.drawImage(aimImages[2], 46, 106, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 3:
                if (aimImages[3] != null) {
                    g.drawImage(aimImages[3], 58, 106, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 4:
                if (aimImages[4] != null) {
                    g.drawImage(aimImages[4], 63, 106, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 5:
                if (aimImages[5] != null) {
                    g.drawImage(aimImages[5], 63, 106, Graphics.LEFT | Graphics.TOP);
                }
                break;
            case 6:
                if (aimImages[6] != null) {
                    g.drawImage(aimImages[6], 63, 106, Graphics.LEFT | Graphics.TOP);
                }
                break;
        }
    }

    private void drawTopScore(Graphics g) {
        // Five fixed rows 10 px apart start at y 50. Names are concatenated with an empty string,
        // so a null name shows as the text null.
        drawBackground(g);
        g.setColor(48, 136, 179);
        g.fillRect(9, 15, 110, 12);
        fontRenderer.setFont(menuFrameB, 1);
        fontRenderer.drawString(g, "Top score", 64, 17);

        fontRenderer.setFont(helpFrame, 2);
        fontRenderer.drawString(g, "No", 20, 35);
        fontRenderer.drawString(g, "Name", 50, 35);
        fontRenderer.drawString(g, "Score", 90, 35);

        for (int idx = 0; idx < 5; idx++) {
            g.setColor(255, 255, 255);
            g.drawLine(10, 50 + 10 * idx, 118, 50 + 10 * idx);
            fontRenderer.drawString(g, "" + (idx + 1), 20, 50 + 10 * idx + 2);
            fontRenderer.drawString(g, controller.dataStore.scoreTable.names[idx] + "", 50, 50 + 10 * idx + 2);
            fontRenderer.drawString(g, controller.dataStore.scoreTable.values[idx], 90, 50 + 10 * idx + 2);
        }
    }

    private void drawScoreboard(Graphics g) {
        drawBackground(g);
        fontRenderer.setFont(helpFrame, 2);
        // Item type 4 gives an empty label, so this draws a plain header bar at y 60.
        drawMenuItem(g, false, 4, 60);

        for (int idx = 0; idx < 10; idx++) {
            // Rows with an empty name or the literal text null are skipped but keep their slot, so
            // rows stay 8 px apart from y 74, with gaps where entries are missing.
            if (controller.dataStore.scoreTable.globalScores[idx][0].length() != 0 &&
                !controller.dataStore.scoreTable.globalScores[idx][0].equals("null")) {
                fontRenderer.drawString(g, controller.dataStore.scoreTable.globalScores[idx][1] + "", 112, 74 + 8 * idx);
                fontRenderer.drawString(g, controller.dataStore.scoreTable.globalScores[idx][0], 52, 74 + 8 * idx);
            }
        }
    }

    private void drawBackground(Graphics g) {
        g.fillRect(0, 0, 128, 160);
        if (menuBackground != null) {
            g.drawImage(menuBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws two vertical bands of four 1 px columns, at x 41 to 44 and 88 to 91, from the top down
     * to y 93, each column in its own shade. A two-line bar at y 64 and 65 joins them.
     */
    private static void drawPitchLines(Graphics g) {
        g.setColor(16777215);
        g.drawLine(41, 0, 41, 93);
        g.drawLine(88, 0, 88, 93);
        g.setColor(15592941);
        g.drawLine(42, 0, 42, 93);
        g.drawLine(89, 0, 89, 93);
        g.setColor(11053224);
        g.drawLine(43, 0, 43, 93);
        g.drawLine(90, 0, 90, 93);
        g.setColor(4671303);
        g.drawLine(44, 0, 44, 93);
        g.drawLine(91, 0, 91, 93);
        g.setColor(12632256);
        g.drawLine(44, 64, 88, 64);
        g.setColor(9934743);
        g.drawLine(44, 65, 88, 65);
    }

    private void drawBallSprite(Graphics g, int ballFrame, int x, int y) {
        int imgIdx;
        // Six frame numbers share four images: 0 and 1 use image 0, 2 uses 1, 3 and 4 use 2, and 5
        // uses 3. Any other frame draws nothing.
        switch (ballFrame) {
            case 0:
            case 1:
                imgIdx = 0;
                break;
            case 2:
                imgIdx = 1;
                break;
            case 3:
            case 4:
                imgIdx = 2;
                break;
            case 5:
                imgIdx = 3;
                break;
            default:
                return;
        }
        // The sprite is centred on x and y.
        g.drawImage(ballImages[imgIdx], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Start the game thread
    final void startGameThread() {
        // Each call makes a new thread on this Runnable; the running flag is not reset here.
        gameThread = new Thread(this);
        gameThread.start();
    }

    // Map platform key codes to game constants
    private static int mapKeyCode(int keyCode) {
        int mapped = -1;
        // Negative platform codes map to 10 to 16, with -1 and 1 both giving 11, and star and
        // pound give 17 and 18. Digit keys give their digit, since KEY_NUM0 is 48, so KEY_NUM5
        // gives 5. Every other code gives -1.
        switch (keyCode) {
            case -7:
                mapped = 16;
                break;
            case -6:
                mapped = 15;
                break;
            case -5:
                mapped = 10;
                break;
            case -4:
                mapped = 14;
                break;
            case -3:
                mapped = 13;
                break;
            case -2:
                mapped = 12;
                break;
            case -1:
            case 1:
                mapped = 11;
                break;
            case Canvas.KEY_STAR:
                mapped = 17;
                break;
            case Canvas.KEY_POUND:
                mapped = 18;
                break;
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM4:
            case Canvas.KEY_NUM5:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                mapped = keyCode - Canvas.KEY_NUM0;
                break;
        }
        return mapped;
    }

    // Screen transition: dispose of old images and load new ones
    final void setScreen(int oldState, int newState) {
        // State 0 has no paint case, so repaints during the swap show only the border strips while
        // images are freed and loaded.
        screenState = 0;
        repaint();
        // Only the listed old screens drop images; leaving any other state keeps what is loaded.
        switch (oldState) {
            case 1: loadingImage = null;
                     break;
            case 2: introImage = null;
                     break;
            case 3: menuBackground = null;
                     break;
            case 4:
                pitchImages = null; ballImages = null; messageImages = null;
                powerBarImage = null; powerArrowImage = null; aimImages = null;
                windImages = null; scoreBackground = null; badLuckTitle = null;
                goalTitle = null; missedTitle = null; moTitle = null;
                digitImages = null; dottedLine = null;
                break;
        }
        // Collecting after the references are cleared frees memory before the new set is loaded.
        System.gc();
        try {
            switch (newState) {
                case 2: introImage = Image.createImage("/intro.png");
                         break;
                // States 3, 7, 9, 8 and 10 all load the same background. State 11 loads none here,
                // so drawBackground shows it only if it is still held.
                case 3: case 7: case 9: menuBackground = Image.createImage("/menu.png");
                         break;
                case 4:
                    pitchImages = new Image[3];
                    for (int idx = 0; idx < 3; idx++) {
                        pitchImages[idx] = Image.createImage("/gamebg/bg" + idx + ".png");
                    }
                    ballImages = new Image[4];
                    for (int idx = 0; idx < 4; idx++) {
                        ballImages[idx] = Image.createImage("/ball" + idx + ".png");
                    }
                    // messageImages and aimImages start as arrays of nulls, which loadMessageImage
                    // and loadAimImage fill one slot at a time.
                    messageImages = new Image[4];
                    powerBarImage = Image.createImage("/power/bg.png");
                    powerArrowImage = Image.createImage("/power/arrow.png");
                    dottedLine = Image.createImage("/dotted.png");
                    aimImages = new Image[7];
                    windImages = new Image[3];
                    for (int idx = 0; idx < 3; idx++) {
                        windImages[idx] = Image.createImage("/wind/wind_" + idx + ".png");
                    }
                    scoreBackground = Image.createImage("/score/bg.png");
                    digitImages = new Image[10];
                    for (int idx = 0; idx < 10; idx++) {
                        digitImages[idx] = Image.createImage("/score/" + idx + ".png");
                    }
                         break;
                case 8: menuBackground = Image.createImage("/menu.png");
                         break;
                case 10: menuBackground = Image.createImage("/menu.png");
                          break;
                case 12: loadingImage = Image.createImage("/loading.png");
                          break;
            }
        } catch (IOException ex) {
            // A failed load prints the target state and leaves the later images of that state
            // unloaded, yet the switch still completes.
            System.out.println("::" + newState);
        }
        // Setting the state last keeps paint from drawing the new screen before its images are
        // loaded.
        screenState = newState;
    }

    // Load result/end-game images on demand
    private void loadResultImages(int resultType) {
        // Called from drawBallState during paint when a needed title is null. It clears all six
        // result fields first, so only one set is held, then loads the requested set.
        try {
            badLuckTitle = null; goalTitle = null; missedTitle = null;
            moTitle = null; loseImage = null; loseTitle = null;
            // Cases 3 and 4 fill the same three fields from the lose or win files. A failed load
            // leaves the rest null, so the next repaint asks again.
            switch (resultType) {
                case 0:
                    badLuckTitle = Image.createImage("/title/bad_luck.png");
                    break;
                case 1:
                    goalTitle = Image.createImage("/title/goal.png");
                    break;
                case 2:
                    missedTitle = Image.createImage("/title/missed.png");
                    break;
                case 3:
                    moTitle = Image.createImage("/title/mo.png");
                    loseImage = Image.createImage("/lose.png");
                    loseTitle = Image.createImage("/title/lose.png");
                    break;
                case 4:
                    moTitle = Image.createImage("/title/mo.png");
                    loseImage = Image.createImage("/win.png");
                    loseTitle = Image.createImage("/title/win.png");
                    break;
            }
        } catch (IOException ex) {
        }
    }
}

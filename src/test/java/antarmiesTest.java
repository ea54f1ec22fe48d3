/*
 * Checks the sketch frame by frame: army spawning and removal at the edges, walking, jumping and
 * shooting, respawn after death, bullet hits and corpses stacking. Each test starts from a fresh
 * sketch built by start() with a fixed random seed, so spawns repeat from run to run. The helpers
 * set the key fields before calling the handlers. playerFrames strips every other ant before each
 * frame, so only the player's movement and shots are measured.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import processing.core.PGraphicsJava2D;

// Drives the sketch on offscreen graphics, calling setup(), draw() and the key handlers as Processing does.
public class antarmiesTest {
    antarmies app;

    @Before
    public void start() {
        app = new antarmies();
        PGraphicsJava2D g = new PGraphicsJava2D();
        g.setParent(app);
        g.setPrimary(false);
        g.setSize(1000, 600);
        // Opens the offscreen surface before setup() issues any drawing calls through it.
        g.beginDraw();
        // setup() and draw() render through app.g, so the surface must be attached before they
        // run.
        app.g = g;
        app.width = 1000;
        app.height = 600;
        // A fixed seed makes the spawn positions and timings the same in every run.
        app.randomSeed(1);
        app.setup();
    }

    /**
     * Processing sets key and keyCode before calling keyPressed(), and this mirrors that order.
     */
    void press(char key, int keyCode) {
        app.key = key;
        app.keyCode = keyCode;
        app.keyPressed();
    }

    /**
     * Only keyCode is set here, so key keeps the last pressed value.
     */
    void release(int keyCode) {
        app.keyCode = keyCode;
        app.keyReleased();
    }

    // Frames with the armies cleared away before each, so that only the player acts.
    void playerFrames(int n) {
        for(int i = 0; i < n; i++) {
            // Ants spawned by draw() in the previous frame are removed here, but draw() can still
            // add new ones that fire before the next pass.
            app.ants.retainAll(Collections.singleton(app.player));
            app.draw();
        }
    }

    // Bullets away from the edges, where an ant spawned this frame may have fired.
    int playerBullets() {
        int n = 0;
        for(Object o : app.bullets)
            if(((antarmies.Bullet) o).x > 100 && ((antarmies.Bullet) o).x < 900) n++;
        return n;
    }

    antarmies.Ant corpse(float x, float y) {
        antarmies.Ant a = app.new Ant(app.BLACK, x, y);
        app.ants.add(a);
        a.die();
        return a;
    }

    @Test
    public void setupLoadsTheFontAndAddsThePlayer() {
        assertEquals("DejaVu Sans Bold", app.g.textFont.getName());
        assertTrue(app.ants.contains(app.player));
        assertTrue(app.player.alive);
    }

    @Test
    public void armiesSpawnAtTheEdgesAndMarchAcross() {
        // Forty frames are enough for both armies to spawn, but not for any ant to leave its
        // starting 200-pixel band.
        for(int i = 0; i < 40; i++)
            app.draw();
        int red = 0, black = 0;
        for(Object o : app.ants) {
            antarmies.Ant a = (antarmies.Ant) o;
            if(a == app.player) continue;
            if(a.whatarmy == app.RED) { assertTrue(a.x > -20 && a.x < 200); red++; }
            else { assertTrue(a.x < 1020 && a.x > 800); black++; }
        }
        assertTrue(red > 0 && black > 0);
    }

    @Test
    public void antsBeyondEitherEdgeAreDropped() {
        // Each ant is placed beyond the edge its army marches toward, so one draw() should drop
        // both.
        antarmies.Ant red = app.new Ant(app.RED, 1102, 476);
        antarmies.Ant black = app.new Ant(app.BLACK, -102, 476);
        app.ants.add(red);
        app.ants.add(black);
        app.draw();
        assertFalse(app.ants.contains(red));
        assertFalse(app.ants.contains(black));
    }

    @Test
    public void arrowsWalkZJumpsFromTheGroundXShootsWithRecharge() {
        antarmies.Ant p = app.player;
        press('z', KeyEvent.VK_Z);
        playerFrames(1);
        // A positive ys means the player is still falling after setup, so this press must not
        // start a jump.
        assertTrue("no jump in the air", p.ys > 0);
        release(KeyEvent.VK_Z);
        playerFrames(60);
        assertEquals(476, p.y, 0);
        press('z', KeyEvent.VK_Z);
        playerFrames(1);
        release(KeyEvent.VK_Z);
        assertTrue(p.y < 476);
        playerFrames(60);

        // 0xFFFF is Processing's CHAR_UNDEF, the key value it sends for arrow keys.
        press((char) 0xFFFF, KeyEvent.VK_RIGHT);
        playerFrames(10);
        release(KeyEvent.VK_RIGHT);
        assertEquals(215, p.x, 0.01);
        press((char) 0xFFFF, KeyEvent.VK_LEFT);
        playerFrames(4);
        release(KeyEvent.VK_LEFT);
        assertEquals(209, p.x, 0.01);
        assertEquals(-1, p.dir);

        press('x', KeyEvent.VK_X);
        playerFrames(1);
        assertEquals(1, playerBullets());
        // With x held down, no second shot appears for 20 frames. It appears on the next frame,
        // which is the 22nd after the first shot.
        playerFrames(20);
        assertEquals("recharging", 1, playerBullets());
        playerFrames(1);
        assertEquals(2, playerBullets());
    }

    @Test
    public void kKillsThePlayerAndANewOneRespawns() {
        antarmies.Ant old = app.player;
        press('k', KeyEvent.VK_K);
        release(KeyEvent.VK_K);
        assertFalse(old.alive);
        app.draw();
        assertNotSame(old, app.player);
        assertTrue(app.player.alive);
        assertTrue(app.ants.contains(app.player));
    }

    @Test
    public void aBulletKillsTheAntItHitsAndIsRemoved() {
        antarmies.Ant a = app.new Ant(app.BLACK, 500, 476);
        app.ants.add(a);
        antarmies.Bullet b = app.new Bullet(497, 486, 1);
        app.bullets.add(b);
        app.draw();
        assertFalse(a.alive);
        assertFalse(app.bullets.contains(b));
    }

    @Test
    public void aCorpseLiesFlatAndFallingAntsStandOnIt() {
        antarmies.Ant below = corpse(300, 476);
        // A dead ant is wider than it is tall.
        assertTrue(below.W > below.H);
        app.player.x = 312;
        app.player.y = 300;
        antarmies.Ant above = corpse(288, 400);
        antarmies.Ant left = corpse(600, 400), right = corpse(610, 400);
        for(int i = 0; i < 60; i++)
            app.draw();
        assertEquals(490, below.y, 0);
        assertEquals("a corpse half over another lands on it", 480, above.y, 0);
        // Both ants end at 490, the same resting height as the corpse on the ground, and 490 + 490
        // = 980.
        assertEquals("corpses falling side by side both reach the ground", 980, left.y + right.y, 0);
        // Standing ground level is 476, so 470 or less means the player rests on the corpse.
        assertTrue("stands on the corpse, above the ground", app.player.y <= 470);

        press('z', KeyEvent.VK_Z);
        for(int i = 0; i < 6; i++)
            app.draw();
        assertTrue("jumps from a corpse", app.player.y < 461);
    }
}

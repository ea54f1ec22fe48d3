/*
 * A Processing sketch of a side-view fight between two ant armies above a ground strip. Each
 * frame, draw() spawns ants at random at both edges, then moves and draws every ant. It then moves
 * each bullet, kills every ant the bullet lies inside, and removes the bullet. Ants share the
 * sketch's ant, bullet and held-key sets: the ant in player is steered by keys, while the others
 * walk and act at random. A dead player sets respawn, and the next frame adds a new red player.
 */
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;

import processing.core.PApplet;

public class antarmies extends PApplet {
int RED = 0;
int BLACK = 1;
float GROUND = 500;

HashSet ants = new HashSet();
HashSet bullets = new HashSet();
Ant player;


public void setup() {
    size(1000,600);
    frameRate(40);
    player = new Ant(RED,200,100);
    ants.add(player);
    textFont(loadFont("Arial-Black-10.vlw"));
}

public void draw() {
    background(128,128,200);
    noStroke();
    fill(139,69,19);
    
    // Each edge gets a new ant on about one frame in ten, so about four per second per side at 40
    // fps.
    if(random(10) < 1) 
        ants.add(new Ant(BLACK,width+20,GROUND-50));
    if(random(10) < 1)
        ants.add(new Ant(RED,-20,GROUND-50));
        
    rect(0,GROUND,width,height-GROUND);
    
    Iterator iter = ants.iterator();
    while(iter.hasNext()) {
        Ant a = (Ant) iter.next();
        // Removal goes through the iterator so the set can shrink mid-loop; the removed ant is
        // still drawn this frame.
        if(!a.move())
            iter.remove();
        a.draw();
    }
    
    iter = bullets.iterator();
    while(iter.hasNext()) {
        // Keeps the iterator's remove to one call per bullet, since a second call throws
        // IllegalStateException; one bullet can still kill several ants in the same frame.
        boolean bulletRemoved = false;
        Bullet b = (Bullet)iter.next();
        if(!b.move()) { 
            bulletRemoved = true;
            iter.remove();
        }
        
        Iterator antIter = ants.iterator();
        while(antIter.hasNext()) {
            Ant a = (Ant) antIter.next();
            if(a.hitBy(b)) {
                a.die();
                if(!bulletRemoved) {
                    iter.remove();
                    bulletRemoved = true;
                }
            }                
        }        
        b.draw();        
    }        

    // Adding the new player after both loops keeps the ant set from changing while it is iterated,
    // which would raise ConcurrentModificationException.
    if(respawn) {
        player = new Ant(RED,random(50,450),100);
        ants.add(player);
	    respawn = false;
    }
	player.drawYou();
}

boolean respawn=false; //Player respawns?


HashSet keysPressed = new HashSet();
public void keyPressed() {
    keysPressed.add(keyCode);
    if(key=='k') {
        player.die();
    }
}
public void keyReleased() {
    keysPressed.remove(keyCode);
}



class Bullet {
    int dir;
    float x,y;
    Bullet(float originalX, float originalY, int direction) {
        x=originalX;
        y=originalY;
        dir = direction;
    }
    public boolean move() {
        x += dir*3;
        if(x<-10) return false;
        if(x>width+10) return false;
        return true;
    }
    public void draw() {
        strokeWeight(2);
        stroke(0);
        fill(0);
        rect(x,y,1,1);
    }
}



class Ant {
    float x,y; int whatarmy; int mycolor;
    int dir;
	boolean isOnCorpse = false;
    /**
     * Distance from y to the feet: H*1.2 while alive, or 24 for the default H of 20, which counts
     * the legs drawn below the body.
     */
    float REALHEIGHT;

    
    float W=10;
    float H=20;
    
    final float GUNW = W*1.5f;

    
    Ant(int army, float originalX, float originalY) {
        whatarmy = army;
        x=originalX;
        y=originalY;
        if(army==RED) {
            mycolor = color(128,0,0);
            dir = 1;
        }
        else {
            mycolor = color(64,64,64);
            dir = -1;
        }
        REALHEIGHT=H*1.2f;
    }


    final float GRAV = .4f;

    /**
     * Rises by one per frame to a cap of 100. shoot() needs it above 0 and sets it to -20, so an
     * ant fires at most once every 21 frames.
     */
    int gunrecharge = 0;
    public boolean move() {
        gunrecharge+=1;
        if(gunrecharge>=100)
            gunrecharge=100;        
	if(this==player && keysPressed.contains(KeyEvent.VK_Z))
	    jump();
	if(this==player && keysPressed.contains(KeyEvent.VK_LEFT)) {
	    dir=-1; 
	    x-=1.5f;
	}
	if(this==player && keysPressed.contains(KeyEvent.VK_RIGHT)) {
	    dir=1; 
	    x+=1.5f;
	}
	if(this==player && keysPressed.contains(KeyEvent.VK_X))
	    shoot();
	
	if(this!=player && alive) {
	    x+=dir*1.5f;
	    
	    if(random(10) < 1)
		jump();
	    if(random(30) < 1)
		shoot();
	}
        
	isOnCorpse=false;
        // ys is vertical speed in px per frame, positive downward.
        ys += GRAV;
        y+=ys;
        // A live ant of H 20 snaps to y 476 once y+24 reaches 500.
        if(y+H*1.2f >= GROUND) {
            y = GROUND-REALHEIGHT;
            ys = 0;
        }
	else if(!alive || ys > .1f) {
	    Ant a = overlapsDeadAnt();
	    // Stands on the first overlapping corpse found whose top is below its own, so its top edge
	    // sits REALHEIGHT above the corpse's y. A dead ant can land on another corpse too.
	    if(a!=null) {
		y = a.y-REALHEIGHT;
		isOnCorpse = true;
                ys=0;
	    }
	}        
        
	// Non-player ants are dropped off-screen once they are more than 100 px beyond either edge.
	if(this!=player) {
	    if(x < -100) return false;
	    if(x > width + 100) return false;
	}
        return true;
    }
    
    /**
     * Returns the first dead ant, other than this one, that lies lower and whose box overlaps this
     * one; otherwise it returns null.
     */
    public Ant overlapsDeadAnt() {
	Iterator iter = ants.iterator();
	while(iter.hasNext()) {
            Ant a = (Ant)iter.next();
            if(a.alive) continue;
            if(a==this) continue;
	    if(a.y > y && overlap(this,a)) {
                return a;
            }
	}
        return null;
    }

    
    
    boolean alive = true;
    float DIEHEIGHT;


    public void die() {
        if(!alive) return;
        DIEHEIGHT=y+H*0.7f;
        float t;
        // The body turns flat, so a 10x20 ant becomes 20x10, and y drops by the new W of 20.
        t=W; W=H; H=t;
        y+=W;
        ys=0;
        REALHEIGHT=H;

	if(this==player)
	    respawn = true;
        alive=false;
    }
    
    public boolean hitBy(Bullet b) {
	// Strict bounds: a bullet exactly on an edge of the box misses.
	if(b.x > this.x && b.x < this.x + W)
	    if(b.y > this.y && b.y < this.y + H)
		return true;
        return false;        
    }
    
    
    
    

    public void draw() {
        fill(mycolor);
        strokeWeight(2);
        stroke(0);
        pushMatrix();
        translate(x,y);
        if(alive) {
            rect(0,0,W,H);
            line(0,H*.4f,-W*.5f,H*.75f);
            line(0,H*.7f,-W*.5f,H);
            line(0,H,-W*.5f,H*1.2f);
            line(W,H*.4f,W*1.5f,H*.75f);
            line(W,H*.7f,W*1.5f,H);
            line(W,H,W*1.5f,H*1.2f);
            fill(128);
            rect(-W*.25f+dir*(GUNW/2),H*.5f,GUNW,H*.2f);
        }
        else {
            rect(0,0,W,H);
        }
        popMatrix();
    }
    
    
    
    public void shoot() {
        if(gunrecharge > 0) {
            bullets.add(new Bullet(x+dir*GUNW,y+H*.5f,dir));
            gunrecharge = -20;
        }
    }
    
    public void drawYou() {
        fill(color(255));
        text("YOU",x-W/2,y+H*1.75f);
    }
    public void jump() {
        // Jumping needs y to be exactly the ground rest value that move() sets, or the ant to be
        // standing on a corpse.
        if(y==GROUND-H*1.2f || isOnCorpse)
            ys=-6;    
    }
    float ys;
}
public boolean overlap(Ant a, Ant b) {
    if(!overlap(a.x,a.x+a.W,b.x,b.x+b.W)) return false;
    if(!overlap(a.y,a.y+a.H,b.y,b.y+b.H)) return false;
    return true;
}
/**
 * Each pair is sorted first, and touching ends count as overlapping, so [0,10] and [10,20]
 * overlap.
 */
public boolean overlap(float amin, float amax, float bmin, float bmax) {
    float aLow = min(amin,amax);
    float aHigh = max(amin,amax);
    float bLow = min(bmin,bmax);
    float bHigh = max(bmin,bmax);
    if(aLow < bLow && aHigh < bLow) return false;
    if(aLow > bHigh && aHigh > bHigh) return false;
    return true;
}
public static void main(String args[]) {   
    PApplet.main(new String[] { "--bgcolor=#D4D0C8", "antarmies"  });
}
}

/*
 * Keeps the player's horizontal position, lane pose, jump arc and fall state, and draws the
 * matching sprite. Each tick, update advances the run animation, steers by game.steering within
 * 0..176 and advances any jump. tryJump, tryBoost and startFall are triggered from outside and
 * write speed, points and timers back into the shared GameScreen. updateFall counts a fall down
 * until the runner is put back at x 88 at speed 11.
 */
import javax.microedition.lcdui.Graphics;

public class Runner 
{
	
	
	GameScreen game;
	/**
	 * Indexes into runSprites and trailSprites: steering 1 selects index 2 while moving right, and
	 * steering 2 selects index 1 while moving left.
	 */
	final int CENTER_LANE=0,LEFT_LANE=1,RIGHT_LANE=2;
	AnimatedSprite[] trailSprites=new AnimatedSprite[3];
	AnimatedSprite[] runSprites=new AnimatedSprite[3];
	AnimatedSprite fallSprite;

	int laneShift[]={0,0,0},trailOffsets[]={0,13,0};       
	int runOffsets[]={0,-2,-2};
	int lanePhase[]={0,0,0};       
	int frameCounter=0,currentLane=0,x=88;
	boolean falling=false;

	int jumpTimer=-1,jumpPeak=0;
	int jumpHeight=0, jumpVelocity;
	final int groundY=70;

	int fallTicks=0;

	final int maxLaneIndex=2, fallFrameLimit=6;

	public static int flag;

	Runner(GameScreen game) {
		this.game=game;

		runSprites[1] = new AnimatedSprite(game,"/immagini/sprite/corsa/s",1);
		trailSprites[1]=new AnimatedSprite(game,"/immagini/sprite/scia/s",3);
		runSprites[2] = new AnimatedSprite(game,"/immagini/sprite/corsa/d",1);
		trailSprites[2]=new AnimatedSprite(game,"/immagini/sprite/scia/d",3);
		runSprites[0] = new AnimatedSprite(game,"/immagini/sprite/corsa/c",1);
		trailSprites[0]=new AnimatedSprite(game,"/immagini/sprite/scia/c",3);
	fallSprite=new AnimatedSprite(game,"/immagini/sprite/caduta/caduta",6);
	}  

	void render(Graphics g) {
		
		if(falling) {
			renderFall(g);
			return;
		}

		int startX = x - 18;

		if(game.speedFixed <= 0)
		currentLane= CENTER_LANE;


		if(game.speed > 10 && jumpHeight <= 0) {
			trailSprites[currentLane].draw(g,startX-18+trailOffsets[currentLane], 160-jumpHeight);
		}
		runSprites[currentLane].draw(g, startX, 120+frameCounter-runOffsets[currentLane]-jumpHeight);

		// Rewinds the fall animation so the next fall starts at its first frame.
		fallSprite.setFrame(0);
	}	

	void renderFall(Graphics g) {
		int startX = x - 18;

		fallSprite.draw(g, startX, 120-jumpHeight);


		if(fallSprite.frame < 4) {
			fallTicks++;

			if(fallTicks >= 2) {
				fallSprite.frame++;
				fallTicks=0;
			}
		}

		// Frames 4 and 5 alternate while lying on the ground
		if(fallSprite.frame == 4) {
			fallTicks++;

			if(fallTicks >= 6) {
				fallSprite.frame=5;
				fallTicks=0;
			}
		}

		if(fallSprite.frame == 5) {
			fallTicks++;

			if(fallTicks >= 6) {
				fallSprite.frame=4;
				fallTicks=0;
			}
		}
	}



	void update() {
		// Below speed 5 nothing advances, so a jump in progress also pauses.
		if(game.speed < 5)
		return;

		frameCounter++;
		if(frameCounter>2)
		frameCounter=0;
		trailSprites[currentLane].nextFrame();
		runSprites[currentLane].nextFrame();	 	

		if(game.steering == 1 && game.speed > 2) {
			currentLane=RIGHT_LANE;
			x+=3;    
		}

		else if(game.steering == 2 && game.speed > 2) {
			currentLane= LEFT_LANE;
			x-=3;
		}

		else
		currentLane= CENTER_LANE;    

		if(x > 176)
		x=176;

		if(x < 0)  
		x=0;

		// Jump: rise while jumpTimer is above jumpPeak, then fall back to the ground
		if(jumpTimer > 0) {
			// Speed 40 gives jumpTimer 10 and jumpPeak 5; height ends each tick at 14, 25, 25, 14,
			// 0, then the sixth tick clamps -17 to 0 and ends the jump.
			if(jumpTimer > jumpPeak) {
				jumpVelocity=(groundY-jumpHeight)/5;
				jumpHeight+=jumpVelocity;
				jumpTimer-=2;    
			}

			if(jumpTimer<=jumpPeak) {
				jumpVelocity=-(groundY-jumpHeight)/4;
				jumpHeight+=jumpVelocity;
			}

			if(jumpHeight < 0) {
				jumpHeight=0;
				jumpTimer=-1;
			}
		} 
	}

	void moveBy(int dx) 
	{
		if(jumpHeight > 0)
		return;

		x+=dx;
		if(x > 176)
		{
			x = 176;
			if (SoundManager.flag == 0)
			return;
		}

		if(x < 0)
		x = 0;
	}



	void tryJump() {
		// Takes effect only for x from 71 to 105, around the start x of 88, and only when no jump
		// is running. Adding 0x2500 raises jumpTotal by 37 whole units.
		if(x>70 && x<106 && jumpTimer<0) {
			jumpTimer=game.speed/4;
			jumpPeak=jumpTimer/2;
			game.jumpTotalFixed+=0x2500;
			game.jumpTotal=game.jumpTotalFixed>>8;
			game.points+=100;
			SoundManager.playSound(SoundManager.CHANNEL_JUMP);
		}
	}

	void startFall() 
	{
		if(jumpHeight<=0) 
		{
			if(game.invincible)
			return;
			// speedFixed is 8.8 fixed point, so 7680 is speed 30.
			game.speedFixed=7680;
			game.fallTimer=50;
			game.points-=50;
			falling=true;
			SoundManager.playSound(SoundManager.CHANNEL_FALL);
		}
	}


	void tryBoost() 
	{

		if(jumpHeight<=0) 
		{
			// Adds 50 to the 8.8 speed (0x3200) and raises it to at least 220 (0xdc00); for
			// example, 100 becomes 220 and 200 becomes 250.
			game.speedFixed+=0x3200;
		
			if(game.speedFixed<0xdc00)
			game.speedFixed=0xdc00;
			game.speed=game.speedFixed>>8;
			game.boostTimer=100;     
			game.points+=50;
			SoundManager.playSound(SoundManager.CHANNEL_RUN);
		}
	}




	boolean updateFall() 
	{
		if(falling)
		{
			game.fallTimer--;
			// fallTimer runs from 50 down to -1, so a fall lasts 51 calls before the runner
			// returns to x 88 at speed 11 (2816 >> 8).
			if(game.fallTimer<0) 
			{
				game.fallTimer=50;
				x=88;
				game.speedFixed=2816;
				game.speed=11;
				game.resumeCountdown=5;
				falling = false;
			}
		}
		return falling;
	}

	void reset()
	{
		frameCounter=0;
		currentLane= CENTER_LANE;
		x=88;
		falling = false;
		jumpTimer=-1;
		jumpHeight=0;
		fallTicks=0;
	}
}

import base.GroupChat;
import base.GroupFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One billiard table: the simulator with its pockets and cushions, the canvas that draws it and
 * takes the player's shot, the power bar, the stack of pocketed balls and the cue stats. The
 * commands that GameCommandHandler queues are taken in order by its thread.
 */
public class BilliardGamePanel extends java.awt.Panel implements TableConstants {

    /** Width of the wooden border around the cloth, in pixels. */
    static final int BORDER = 20;
    /** Width of the cushion band drawn around the cloth, in pixels. */
    private static final int CUSHION_WIDTH = 6;
    /** Colours of balls 0 (the cue ball) to 7; ball 8 is black and balls from 9 on repeat them. */
    private static final Color[] BALL_COLORS = { Color.white, Color.yellow, Color.blue, Color.red,
        new Color(128, 0, 128), Color.orange, new Color(0, 128, 0), new Color(128, 0, 0) };
    private static final Color CLOTH = new Color(0, 120, 50);
    private static final Color WOOD = new Color(100, 55, 20);
    private static final String SEPARATOR = "\u0000";

    /** Set to the number of threads to end; each thread ends on seeing it and takes one off. */
    public volatile int stopRequests = 0;
    /** Takes the commands off the queue. */
    public Thread thread;
    public TableCanvas canvas;

    private final GameCommandHandler main;
    private final GroupFrame frame;
    final TableSimulator simulator = new TableSimulator();
    final PowerMeter powerMeter;
    final BallStackPanel ballStack;
    final CueStatsPanel cueStats;
    /** Queued commands, each a String command and the StringTokenizer of its fields. */
    private final Vector queue = new Vector();
    /** True while a shot plays; the player aims and shoots only while it is false. */
    volatile boolean playing = false;

    public BilliardGamePanel(GameCommandHandler main, GroupFrame frame, int seats, int seatNo) {
        this.main = main;
        this.frame = frame;
        double length = simulator.getTableSize(), width = length / 2;
        // The pockets' radius, which is also the gap the cushions leave at each pocket.
        double gap = 2 * simulator.getBallRadius();
        simulator.setHoles(new Pocket[] {
            new Pocket(0, 0, gap), new Pocket(length / 2, 0, gap), new Pocket(length, 0, gap),
            new Pocket(0, width, gap), new Pocket(length / 2, width, gap),
            new Pocket(length, width, gap) });
        simulator.setCushions(new Cushion[] {
            new Cushion(gap, 0, length / 2 - gap, 0), new Cushion(length / 2 + gap, 0, length - gap, 0),
            new Cushion(gap, width, length / 2 - gap, width),
            new Cushion(length / 2 + gap, width, length - gap, width),
            new Cushion(0, gap, 0, width - gap), new Cushion(length, gap, length, width - gap) });
        simulator.setBalls(new BilliardBall[0]);
        int height = (int) width + 2 * BORDER;
        canvas = new TableCanvas((int) length + 2 * BORDER, height);
        powerMeter = new PowerMeter(main, 20, height);
        ballStack = new BallStackPanel(main, 30, height, simulator.getBallRadius());
        cueStats = new CueStatsPanel(241, 139, null, main.chat);
        cueStats.setActionListener(e -> main.send(e.getActionCommand()));
        simulator.setListener(ballStack);
        simulator.setView(canvas);

        setLayout(new BorderLayout());
        add(canvas, BorderLayout.CENTER);
        java.awt.Panel side = new java.awt.Panel(new BorderLayout());
        side.add(powerMeter, BorderLayout.WEST);
        side.add(ballStack, BorderLayout.EAST);
        add(side, BorderLayout.EAST);
        add(cueStats, BorderLayout.SOUTH);
        frame.add(this);
        frame.validate();

        thread = new Thread(this::takeCommands);
        thread.start();
        canvas.thread = new Thread(canvas::animate);
        canvas.thread.start();
    }

    /**
     * Tiles the image over the rectangle x, y, w, h of a component width by height.
     */
    public static void drawTiled(Graphics g, Image image, int x, int y, int w, int h,
        int width, int height) {
        int imageWidth = image.getWidth(null), imageHeight = image.getHeight(null);
        if (imageWidth <= 0 || imageHeight <= 0) return;
        Shape clip = g.getClip();
        g.clipRect(x, y, w, h);
        g.clipRect(0, 0, width, height);
        for (int tileY = y; tileY < y + h; tileY += imageHeight)
            for (int tileX = x; tileX < x + w; tileX += imageWidth)
                g.drawImage(image, tileX, tileY, null);
        g.setClip(clip);
    }

    /** Queues a command with the rest of its fields. */
    public void enqueue(String command, StringTokenizer rest) {
        synchronized (queue) {
            queue.addElement(new Object[] { command, rest });
            queue.notify();
        }
    }

    /** Ends the calling thread's part in a stop request. */
    private void endThread() {
        synchronized (queue) {
            stopRequests--;
        }
    }

    /** The body of thread: takes the queued commands in order until a stop is requested. */
    private void takeCommands() {
        while (stopRequests == 0) {
            Object[] entry = null;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try { queue.wait(50); } catch (InterruptedException e) { }
                } else entry = (Object[]) queue.remove(0);
            }
            if (entry == null) continue;
            try {
                handleCommand((String) entry[0], (StringTokenizer) entry[1]);
            } catch (Exception ex) {
                GroupChat.out("ERROR: exception in table treating " + entry[0] + ": " + ex);
            }
        }
        endThread();
    }

    private void handleCommand(String command, StringTokenizer rest) {
        if (command.equals("bd")) setBoard(rest);
        else if (command.equals("s")) {
            int ball = Integer.parseInt(rest.nextToken());
            double speed = TableSimulator.parseNumber(rest.nextToken());
            play(ball, speed, DoubleVector.parse(rest.nextToken() + "," + rest.nextToken()));
        } else if (command.equals("c")) {
            int seat = Integer.parseInt(rest.nextToken());
            String name = rest.nextToken();
            int[] values = new int[5];
            for (int i = 0; i < values.length; i++) values[i] = Integer.parseInt(rest.nextToken());
            cueStats.setCueStats(name, null, values, seat, 0, null);
        } else if (command.equals("f")) {
            stopRequests = 2;
            frame.remove(this);
            frame.validate();
        } else GroupChat.out("ERROR: Unknown table command: " + command);
    }

    /**
     * Lays out the balls from pairs of coordinates; -1, -1 is a ball off the table.
     */
    private void setBoard(StringTokenizer rest) {
        BilliardBall[] balls = new BilliardBall[rest.countTokens() / 2];
        for (int i = 0; i < balls.length; i++) {
            BilliardBall ball = new BilliardBall(simulator.getBallRadius(),
                i == 8 ? Color.black : BALL_COLORS[i % BALL_COLORS.length], null, null, null);
            ball.label = "" + i;
            ball.setPosition(DoubleVector.parse(rest.nextToken() + "," + rest.nextToken()));
            double[] position = ball.getPosition().getValues();
            ball.setActive(position[0] != -1 || position[1] != -1);
            balls[i] = ball;
        }
        synchronized (simulator) {
            simulator.setBalls(balls);
            simulator.setElasticity(BilliardBall.DEFAULT_ROLL_FRICTION);
            simulator.setTableFriction(BilliardBall.DEFAULT_SLIDE_FRICTION);
            canvas.path.removeAllElements();
        }
        ballStack.clear();
        canvas.repaint();
    }

    /**
     * Simulates the shot, then plays its events over time on the balls it started from, so that
     * the table ends in the simulator's final state.
     */
    private void play(int ball, double speed, DoubleVector direction) {
        Vector events = new Vector(), ballCopies = new Vector();
        synchronized (simulator) {
            canvas.path.removeAllElements();
            simulator.simulateShot(ball, speed, direction, events, false);
            simulator.restoreBalls();
            simulator.setElapsed(0);
        }
        playing = true;
        long start = System.currentTimeMillis();
        double eventStart = 0;
        for (Enumeration en = events.elements(); en.hasMoreElements() && stopRequests == 0; ) {
            Object entry = en.nextElement();
            // The ball copies that recordEvent adds among the events are skipped.
            if (!(entry instanceof double[])) continue;
            double[] event = (double[]) entry;
            double elapsed;
            while (stopRequests == 0 && (elapsed =
                (System.currentTimeMillis() - start) / 1000.0 - eventStart) < event[0]) {
                synchronized (simulator) { simulator.setElapsed(elapsed); }
                try { Thread.sleep(5); } catch (InterruptedException e) { }
            }
            eventStart += event[0];
            synchronized (simulator) {
                simulator.setElapsed(0);
                simulator.advanceBalls(event[0]);
                simulator.setShotType((int) event[1]);
                simulator.setBallIndex((int) event[2]);
                simulator.setTargetIndex((int) event[3]);
                simulator.recordEvent(ballCopies);
                if ((int) event[1] == 4)
                    ballStack.addBall((int) event[2], simulator.getBalls()[(int) event[2]]);
            }
        }
        playing = false;
        canvas.repaint();
    }

    /**
     * Draws the table and takes the player's shot: moving the mouse aims the cue ball, holding a
     * button raises the power and releasing it shoots.
     */
    public class TableCanvas extends java.awt.Canvas
    implements RepaintListener, java.awt.event.MouseListener, java.awt.event.MouseMotionListener {
        /** Repaints while a shot plays and raises the power while a button is held. */
        public Thread thread;
        /** Positions of the aimed cue ball on its path to the first contact. */
        final Vector path = new Vector();
        private DoubleVector aim = null;
        private volatile boolean charging = false;
        private long chargeStart;
        private Image buffer;

        TableCanvas(int width, int height) {
            setPreferredSize(new Dimension(width, height));
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        /** The body of thread. */
        private void animate() {
            while (stopRequests == 0) {
                if (charging) powerMeter.setLevel((System.currentTimeMillis() - chargeStart) / 1000.0);
                if (playing) repaint();
                try { Thread.sleep(1000 / FRAME_RATE); } catch (InterruptedException e) { }
            }
            endThread();
        }

        public void update(Graphics g) {
            paint(g);
        }

        public void paint(Graphics g) {
            Dimension d = getSize();
            if (buffer == null || buffer.getWidth(null) != d.width
                || buffer.getHeight(null) != d.height) buffer = createImage(d.width, d.height);
            Graphics b = buffer.getGraphics();
            b.setColor(WOOD);
            b.fillRect(0, 0, d.width, d.height);
            b.translate(BORDER, BORDER);
            int length = (int) simulator.getTableSize(), width = length / 2;
            b.setColor(CLOTH.darker());
            b.fillRect(-CUSHION_WIDTH, -CUSHION_WIDTH, length + 2 * CUSHION_WIDTH,
                width + 2 * CUSHION_WIDTH);
            b.setColor(CLOTH);
            b.fillRect(0, 0, length, width);
            b.setColor(Color.black);
            Pocket[] pockets = simulator.getHoles();
            for (int i = 0; i < pockets.length; i++) {
                int[] c = pockets[i].getCenter().toRoundedInts();
                int r = (int) pockets[i].getRadius();
                b.fillOval(c[0] - r, c[1] - r, 2 * r, 2 * r);
            }
            b.setColor(CLOTH.brighter());
            Cushion[] cushions = simulator.getCushions();
            for (int i = 0; i < cushions.length; i++) {
                int[] o = cushions[i].getOrigin().toRoundedInts();
                int[] e = cushions[i].getOffset().toRoundedInts();
                b.drawLine(o[0], o[1], e[0], e[1]);
            }
            synchronized (simulator) {
                BilliardBall[] balls = simulator.getBalls();
                for (int i = 0; i < balls.length; i++) balls[i].paint(b, simulator.getElapsed());
                b.setColor(Color.white);
                for (int i = 1; i < path.size(); i++) {
                    double[] p = (double[]) path.elementAt(i - 1), q = (double[]) path.elementAt(i);
                    b.drawLine((int) p[0], (int) p[1], (int) q[0], (int) q[1]);
                }
                if (path.size() > 1) {
                    double[] last = (double[]) path.lastElement();
                    int r = (int) simulator.getBallRadius();
                    b.drawOval((int) last[0] - r, (int) last[1] - r, 2 * r, 2 * r);
                }
            }
            b.dispose();
            g.drawImage(buffer, 0, 0, null);
        }

        /**
         * Aims the cue ball at the pointer and keeps its path to the first contact, while no ball
         * moves.
         */
        private void aimAt(MouseEvent e) {
            synchronized (simulator) {
                BilliardBall[] balls = simulator.getBalls();
                if (playing || balls.length == 0 || !balls[0].isActive()) return;
                aim = simulator.computeAimVector(0, e.getX() - BORDER, e.getY() - BORDER);
                simulator.saveBalls();
                simulator.simulateAimedShot(0, MAX_FORCE, 0, aim.copy(), path, false);
                simulator.restoreBalls();
            }
            repaint();
        }

        public void mouseMoved(MouseEvent e) {
            aimAt(e);
        }

        public void mousePressed(MouseEvent e) {
            aim = null;
            aimAt(e);
            if (aim == null) return;
            powerMeter.setLevel(0);
            powerMeter.startFlash();
            chargeStart = System.currentTimeMillis();
            charging = true;
        }

        /** Shoots with the power reached, sends the shot to the others and plays it. */
        public void mouseReleased(MouseEvent e) {
            if (!charging) return;
            charging = false;
            powerMeter.endFlash();
            playing = true;
            double speed = MIN_FORCE + powerMeter.getLevel() * (MAX_FORCE - MIN_FORCE);
            double[] d = aim.getValues();
            String shot = 0 + SEPARATOR + speed + SEPARATOR + d[0] + SEPARATOR + d[1];
            main.send("s" + SEPARATOR + shot);
            enqueue("s", new StringTokenizer(shot, SEPARATOR));
        }

        public void mouseDragged(MouseEvent e) {}
        public void mouseClicked(MouseEvent e) {}
        public void mouseEntered(MouseEvent e) {}
        public void mouseExited(MouseEvent e) {}
    }
}

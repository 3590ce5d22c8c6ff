// Stand-in for the group-chat host's start, as a short example: it opens the host's frame, loads
// the module and hands it, as the game server would, a table with a racked board and cue stats.
import base.GroupChat;
import base.GroupFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ChatHost {
    public static void main(String[] args) {
        String separator = "\u0000";
        GroupFrame frame = new GroupFrame();
        CommandHandler module = new GameCommandHandler();
        module.init(new GroupChat(), frame, "billiards");

        // The cue ball, then 15 balls racked in a triangle, a little apart so that each contact
        // is a collision.
        StringBuilder board = new StringBuilder(String.join(separator, "i", "table1", "2", "0",
            "165", "165"));
        for (int row = 0; row < 5; row++)
            for (int k = 0; k <= row; k++)
                board.append(separator).append(495 + row * 17.4)
                    .append(separator).append(165 + (2 * k - row) * 10.05);
        module.receive(board.toString());
        module.receive(String.join(separator, "c", "0", "Player", "60", "45", "80", "30", "70"));

        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                module.stopTable();
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
}

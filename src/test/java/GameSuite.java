import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The tests share one booted game, so they run in this order: the start first.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({StartTest.class, MainMenuTest.class, LevelFilesTest.class, SoundKeyTest.class, PlayTest.class,
    ScreensTest.class, RulesTest.class, ExitTest.class})
public class GameSuite {
}

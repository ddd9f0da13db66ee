package com.fenrirel.sum_up_competitive.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.fenrirel.sum_up_competitive.GameCamera;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.assets.GameConstants;
import com.fenrirel.sum_up_competitive.screen.BaseScreen;

/**
 * Класс, ответственный за Render'инг (основные эл. будут render'ся в первую очередь)
 */
public class GameRenderer implements Disposable {

  /**
   * Связанный Screen
   */
  private BaseScreen screen;

  private SpriteBatch batch;
  private OrthographicCamera camera;

  /**
   * Конструктор Renderer'а
   * @param screen Связанный Screen
   */
  public GameRenderer(BaseScreen screen) {
    this.screen = screen;
    init();
  }

  /**
   * Render'инг Banner'а на экране
   * @param batch Связанный SpriteBatch
   */
  private void drawOverlay(SpriteBatch batch){
    if(screen.banner != null){
      screen.banner.drawLabel(batch);
    }
  }

  /**
   * Render'инг данных уровня на экране
   */
  private void drawFrame(SpriteBatch batch){
    // The frame layers use this fixed 1080x1920 camera, independent of the GameCamera that the
    // stage uses.
    batch.setProjectionMatrix(camera.combined);

    batch.begin();

    // Later draws cover earlier ones, so the timer is lowest and the banner and header icons end
    // up on top.
    drawScoreLayer(batch);
    drawCenterLayer(batch);
    drawBackLayer(batch);
    drawGameLayer(batch);

    drawOverlay(batch);
    drawHeader(batch);

    batch.end();
  }


  private void drawHeader(SpriteBatch batch) {
    // короткий текст таймера - иконка часов ближе к нему
    if (screen.elapsedTimer != null && screen.elapsedTimer.getText().length() < 5) {
      // Origin 50,50 is the centre of the 100x100 icon; scale 1 and rotation 0 leave it unchanged.
      batch.draw(
          GameAssets.instance.icons.hourGlassIcon,
          GameConstants.midLeftAnchor.x + 450,
          GameConstants.midLeftAnchor.y - 100, 50, 50, 100, 100,
          1.0f,
          1.0f,
          0);
    } else {
      batch.draw(
          GameAssets.instance.icons.hourGlassIcon,
          GameConstants.midLeftAnchor.x + 460,
          GameConstants.midLeftAnchor.y - 100, 50, 50, 100, 100,
          1.0f,
          1.0f,
          0);
    }

    batch.draw(
        GameAssets.instance.icons.targetIcon,
        GameConstants.topRightAnchor.x - 190,
        GameConstants.topRightAnchor.y - 100, 50, 50, 100, 100,
        1.0f,
        1.0f,
        0);

    batch.draw(
        GameAssets.instance.icons.borderLine,
        GameConstants.centerAnchor.x,
        GameConstants.centerAnchor.y, 0, 0, 380, 45,
        1.0f,
        1.0f,
        0);


    batch.draw(
        GameAssets.instance.icons.sumIcon,
        GameConstants.midRightAnchor.x - 190,
        GameConstants.midRightAnchor.y - 98, 50, 50, 100, 100,
        1.0f,
        1.0f,
        0);
  }

  /**
   * Render'инг Игрового слоя
   * @param batch Связанный SpriteBatch
   */
  private void drawGameLayer(SpriteBatch batch) {
    if (screen.countdown != null) {
      screen.countdown.drawCountdown(batch);
    }
  }

  /**
   * Render'инг среднего слоя
   * @param batch Связанный SpriteBatch
   */
  private void drawBackLayer(SpriteBatch batch){
    if(screen.currentSum!=null){
      screen.currentSum.draw(batch);
    }
  }

  /**
   * Render'инг среднего слоя
   * @param batch Связанный SpriteBatch
   */
  private void drawCenterLayer(SpriteBatch batch){
    if(screen.targetSum!=null){
      screen.targetSum.draw(batch);
    }
  }

  /**
   * Render'инг слоя статистики
   * @param batch Связанный SpriteBatch
   */
  private void drawScoreLayer(SpriteBatch batch){
    if(screen.elapsedTimer!=null){
      screen.elapsedTimer.draw(batch);
    }
  }

  /**
   * Render'инг Stage'ы
   * @param batch Связанный SpriteBatch
   */
  private void drawStage(SpriteBatch batch){
    screen.gameCamera.syncCamera();
    batch.setProjectionMatrix(GameCamera.getInstance().camera.combined);
    batch.begin();
    screen.render(batch);
    batch.end();
  }

  /**
   * Иициализация и настройка камер и batch
   */
  private void init() {
    batch = new SpriteBatch();
    GameCamera.getInstance().setTarget(0, 0);
    GameCamera.getInstance().camera.update();

    // Centred on the origin, so the view spans -540..540 horizontally and -960..960 vertically.
    camera = new OrthographicCamera(1080, 1920);
    camera.position.set(0, 0, 0);
    camera.zoom = 1;
    camera.update();
  }

  /**
   * Render всех необходимых элементов на экране
   */
  public void render(){
    // Any exception while drawing is swallowed, and that frame is left unfinished. The batch is
    // ended, so the next frame can begin it again.
    try {
      // The stage is drawn first, so the frame layers appear over it.
      drawStage(batch);
      drawFrame(batch);
    } catch (Exception ignored){
      if (batch.isDrawing()) batch.end();
    }
  }


  public void resize(int width, int height) {
    // The GameCamera viewport switches between 50x88 and 88x50 with orientation. The frame camera
    // stays 1080x1920 in both.
    if(height > width){
      GameCamera.getInstance().camera.viewportHeight = 88;
      GameCamera.getInstance().camera.viewportWidth = 50;
      camera.viewportHeight = 1920;
      camera.viewportWidth = 1080;
    } else {
      GameCamera.getInstance().camera.viewportWidth = 88;
      GameCamera.getInstance().camera.viewportHeight = 50;
      camera.viewportWidth = 1080;
      camera.viewportHeight = 1920;
    }

    GameCamera.getInstance().camera.update();
    camera.update();
  }

  /**
   * Высвобождение памяти screen'а и связанного c ним batch'а
   */
  @Override
  public void dispose() {
    // Disposing the renderer also disposes the linked screen.
    batch.dispose();
    screen.dispose();
  }
}

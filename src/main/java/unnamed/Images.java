/*
 * Static image and animation slots shared by the menus, map, shop and effects. Other classes fill
 * most of the fields, and load() fills the two enemy sheets. release() clears every slot except
 * those two enemy sheets: it lets go of the animations through Animation.release before nulling
 * them, and it calls releaseShopImages for the shop group. That group can also be cleared on its
 * own when the shop closes.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holder of the shared images and animations.
 */
public final class Images {
  // Main menu (MainMenuScreen.init).
  public static Image background, menuWord, menuWordBack, menuCloud, menuArrow;
  public static Image tsdi, uiCorner, uiBox, insideButton, trueAndBack, menuSetArrow;

  // GameScreen.loadAssets.
  public static Image mapBack, frameBorder, heroNote, cornerMark, tagImage, whiteFrame;
  public static Image digits1, digits2, bigArrow, guideImage, ringImage, jinqingImage, hintIcon;
  public static Image arrowImage, whiteNumber, digitsRed, businessButton, businessArrow;
  public static Image businessNumberBase, uiBar, digitsGreen, numbers, blackNumber;
  public static Image hpNum, mpNum, keyArrows, systemButton, jumpKey, treasure, soulImage;
  public static Image buyImage, sellImage, okImage, backImage, attackImage;
  public static Image shopButton, menuButton, skillBox, skillIcon, roleHead, hpMpBox, hpMp;
  public static Image skillBoxTwo, skillIconTwo;
  /** Corner flash frames /must/ss_0.png, /must/ss_1.png. */
  public static Image[] ssImages;
  /** Pause-menu animation, action = entry 0..5. */
  public static Animation mainMenuAnim;
  /** List pointer. */
  public static Animation arrowAnim;
  public static Animation selfHitAnim, originHitAnim, targetHitAnim, critAnim, critBaseAnim;
  public static Animation appearAnim, deathAnim, dodgeAnim, battleCloudAnim;

  // Shop (openShop; freed by releaseShopImages).
  public static Image shopOptionName, shopMoneyBase, infoBackImg, nameBoxImg, infoChooseImg;
  public static Image buyAndSell, roleInfoButton, choosePoint, arrowsImg;

  // Role, item and world-map screens.
  public static Image infoNameImg, roleInfoNum, numBF, weaponImg, weaponTraceImg, clothesImg;
  public static Image collectImg, itemInsideImg, bigMap, yuandi, stageName;
  /** World-map node marker. */
  public static Animation starAnim;
  /** Hero on the loading screen. */
  public static Animation heroAnim;

  // Drawn by the screens, loaded from /must/<name>.png.
  public static Image bottomPanel, listTile, frameCorner, frameEdge, frameFill, smallDigits;
  public static Image countDigits, gridTile, cellBg, selCell, barIcon, cellIcon, chip, slot;
  public static Image digits, digitsSmall, hintBox, cornerImage, slotImage, slotFrameImage;
  public static Image gauge, gemIcons, emblem, dot, barBack, digitSheet, socketBackdrop;
  public static Image socketPlateTypeZero, socketPlateTypeOne, socketRowSpacer, selectCorner;
  public static Image itemIcons, edgeOrnament, buttonBackground, buttonIconStart;
  public static Image buttonIconConfirm, buttonIconNext, buttonIconUse, buttonIconDefault;
  public static Image buttonIconBack, pointerFrame;

  // Effects (Effect).
  public static Animation effectSpriteA, effectSpriteB, effectSpriteC, effectSpriteD;
  public static Animation effectSpriteE, effectOverlay;
  public static Image[] frameImages;

  // Enemy sheets (load).
  public static Image effectSheet;
  /**
   * A one-element array that load() fills once; release() leaves it alone, so it stays loaded
   * across release calls.
   */
  public static Image[] effectFrames;

  /** Loads the enemy sheets if not loaded yet. */
  public static void load() {
    // The current effectSheet goes to Draw.loadImage together with the path, so reuse of an
    // existing sheet is up to that two-argument call; effectFrames is guarded by the null check
    // below instead.
    effectSheet = Draw.loadImage(effectSheet, "/must/effectSheet.png");
    // Loads only while null; because release() never clears it, later load() calls keep the same
    // array.
    if (effectFrames == null) {
      effectFrames = new Image[] { Draw.loadImage("/must/effectFrames0.png") };
    }
  }

  /** Nulls every field but the enemy sheets (clearEnemies' own), releasing the animations first. */
  public static void release() {
    // Assignments follow the declaration groups above, so a new image field should be added to the
    // matching line here or it outlives release().
    background = menuWord = menuWordBack = menuCloud = menuArrow = null;
    tsdi = uiCorner = uiBox = insideButton = trueAndBack = menuSetArrow = null;
    mapBack = frameBorder = heroNote = cornerMark = tagImage = whiteFrame = null;
    digits1 = digits2 = bigArrow = guideImage = ringImage = jinqingImage = hintIcon = null;
    arrowImage = whiteNumber = digitsRed = businessButton = businessArrow = null;
    businessNumberBase = uiBar = digitsGreen = numbers = blackNumber = null;
    hpNum = mpNum = keyArrows = systemButton = jumpKey = treasure = soulImage = null;
    buyImage = sellImage = okImage = backImage = attackImage = null;
    shopButton = menuButton = skillBox = skillIcon = roleHead = hpMpBox = hpMp = null;
    skillBoxTwo = skillIconTwo = null;
    // Clears the shop group through the same method the shop uses, so both paths null the same
    // nine fields.
    releaseShopImages();
    infoNameImg = roleInfoNum = numBF = weaponImg = weaponTraceImg = clothesImg = null;
    collectImg = itemInsideImg = bigMap = yuandi = stageName = null;
    bottomPanel = listTile = frameCorner = frameEdge = frameFill = smallDigits = null;
    countDigits = gridTile = cellBg = selCell = barIcon = cellIcon = chip = slot = null;
    digits = digitsSmall = hintBox = cornerImage = slotImage = slotFrameImage = null;
    gauge = gemIcons = emblem = dot = barBack = digitSheet = socketBackdrop = null;
    socketPlateTypeZero = socketPlateTypeOne = socketRowSpacer = selectCorner = null;
    itemIcons = edgeOrnament = buttonBackground = buttonIconStart = null;
    buttonIconConfirm = buttonIconNext = buttonIconUse = buttonIconDefault = null;
    buttonIconBack = pointerFrame = null;
    // Only the array references are dropped; their elements are not nulled one by one.
    ssImages = frameImages = null;
    // Collects the live animation references before the fields are nulled below; with the order
    // reversed, Animation.release would receive only nulls. All 19 Animation fields except none
    // are listed, so a new Animation field must go both here and into the null assignments.
    Animation[] animations = { mainMenuAnim, arrowAnim, selfHitAnim, originHitAnim, targetHitAnim,
        critAnim, critBaseAnim, appearAnim, deathAnim, dodgeAnim, battleCloudAnim, starAnim, heroAnim,
        effectSpriteA, effectSpriteB, effectSpriteC, effectSpriteD, effectSpriteE, effectOverlay };
    for (int i = 0; i < animations.length; i++) {
      Animation.release(animations[i]);
    }
    // Nulled after the loop so no field keeps pointing at an animation that has already been
    // released.
    mainMenuAnim = arrowAnim = selfHitAnim = originHitAnim = targetHitAnim = null;
    critAnim = critBaseAnim = appearAnim = deathAnim = dodgeAnim = battleCloudAnim = null;
    starAnim = heroAnim = null;
    effectSpriteA = effectSpriteB = effectSpriteC = effectSpriteD = effectSpriteE = effectOverlay = null;
  }

  /** Nulls the images openShop loads. */
  public static void releaseShopImages() {
    // These nine shop images are nulled here; release() calls this too, so the shop group is
    // cleared whether the shop alone closes or everything is released.
    shopOptionName = shopMoneyBase = infoBackImg = nameBoxImg = infoChooseImg = null;
    buyAndSell = roleInfoButton = choosePoint = arrowsImg = null;
  }
}

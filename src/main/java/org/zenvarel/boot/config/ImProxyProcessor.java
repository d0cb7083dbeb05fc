/*
 * Wraps beans whose class directly implements an @ImFeign interface in an AOP proxy that turns
 * interface calls into remote HTTP requests. postProcessBeforeInitialization finds the first
 * annotated interface, then asks proxyMethod for one advisor per method that has a GET, POST, PUT
 * or DELETE mapping. doGet and doPost build those advisors; at call time their advice reads
 * headers, parameters and auth values from the annotations and arguments. Public clients are sent
 * through HttpUtil with a URL from getUrl, and non-public GET calls go through the interface SDK
 * via invokeBySDK. Whenever forwarding throws, the advice replays the call on the original bean,
 * which therefore acts as the fallback implementation.
 */
package org.zenvarel.boot.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.choerodon.core.exception.CommonException;
import io.choerodon.mybatis.util.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import org.aopalliance.intercept.MethodInterceptor;
import org.apache.commons.lang3.StringUtils;
import org.zenvarel.boot.domain.repository.ApiSystemRepository;
import org.zenvarel.boot.domain.repository.InterfaceAuthRepository;
import org.zenvarel.boot.domain.vo.RequestVO;
import org.zenvarel.boot.infra.annotation.AuthBasic;
import org.zenvarel.boot.infra.annotation.AuthBearer;
import org.zenvarel.boot.infra.annotation.ImCode;
import org.zenvarel.boot.infra.annotation.ImFeign;
import org.zenvarel.boot.infra.annotation.ImParam;
import org.zenvarel.boot.infra.constant.HttpConstant;
import org.zenvarel.boot.infra.util.HttpUtil;
import org.zenvarel.boot.infra.util.UrlUtil;
import org.hzero.boot.interfaces.sdk.dto.RequestPayloadDTO;
import org.hzero.boot.interfaces.sdk.invoke.InterfaceInvokeSdk;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.aop.support.AopUtils;
import org.springframework.aop.support.NameMatchMethodPointcutAdvisor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * 接口代理
 */
public class ImProxyProcessor implements BeanPostProcessor, HttpConstant {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImProxyProcessor.class);
    private final ApplicationContext applicationContext;

    /**
     * This field and the three repositories below are injected after construction and used only
     * inside the advice at call time, so they must be set before any proxied method runs.
     */
    @Autowired
    private InterfaceInvokeSdk interfaceInvokeSdk;
    @Autowired
    private StandardEnvironment environment;
    @Autowired
    private ApiSystemRepository apiSystemRepository;

    @Autowired
    private InterfaceAuthRepository interfaceAuthRepository;

    public ImProxyProcessor(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, @NotNull String beanName) {
        // Only interfaces that the bean's own class implements directly are checked, since
        // getInterfaces excludes those of superclasses; the first annotated one wins.
        Class<?> findInterface = null;
        ImFeign findClient = null;
        // 判断当前类的所有接口上是否含有ImFeign注解
        for (Class<?> anInterface : bean.getClass().getInterfaces()) {
            ImFeign imFeign = AnnotationUtils.getAnnotation(anInterface, ImFeign.class);
            if (Objects.nonNull(imFeign)) {
                findInterface = anInterface;
                findClient = imFeign;
                break;
            }
        }
        // 存在注解则设置代理对象
        if (Objects.nonNull(findInterface)) {
            // The original bean becomes the proxy target, and every advice uses it as the fallback
            // when forwarding fails.
            ProxyFactoryBean pfb = new ProxyFactoryBean();
            pfb.setTarget(bean);
            // With autodetection off and no interfaces supplied, Spring builds a class-based proxy
            // of the bean's own class rather than an interface proxy.
            pfb.setAutodetectInterfaces(false);
            // getMethods also returns methods inherited from super-interfaces. Each mapped method
            // gets its own advisor; unmapped methods get none and reach the target directly.
            for (Method method : findInterface.getMethods()) {
                LOGGER.debug("im proxy: [{}]{}", beanName, method.getName());
                NameMatchMethodPointcutAdvisor advisor = proxyMethod(method, findClient);
                if(Objects.nonNull(advisor)){
                    pfb.addAdvisor(advisor);
                }
            }
            // The proxy replaces the bean in the container, so every injection point for this bean
            // receives the forwarding proxy.
            return pfb.getObject();
        }
        return bean;
    }

    /**
     * Each finder only tests for the presence of its mapping annotation; proxyMethod calls them in
     * a fixed order.
     */
    private boolean findGet(Method method) {
        GetMapping mapping = method.getAnnotation(GetMapping.class);
        return Objects.nonNull(mapping);
    }

    private boolean findPost(Method method) {
        PostMapping mapping = method.getAnnotation(PostMapping.class);
        return Objects.nonNull(mapping);
    }

    private boolean findPut(Method method) {
        PutMapping mapping = method.getAnnotation(PutMapping.class);
        return Objects.nonNull(mapping);
    }

    private boolean findDel(Method method) {
        DeleteMapping mapping = method.getAnnotation(DeleteMapping.class);
        return Objects.nonNull(mapping);
    }

    /**
     * 类型: 0 get, 1 post, 2 put, 3 delete
     */
    private NameMatchMethodPointcutAdvisor proxyMethod(Method method, ImFeign imFeign) {
        // Mappings are checked in the order GET, POST, PUT, DELETE, so a method carrying several
        // mapping annotations is handled as the first match. POST, PUT and DELETE share doPost
        // with type codes 1, 2 and 3; GET uses code 0 inside doGet.
        if (findGet(method)) {
            return doGet(method, imFeign);
        } else if (findPost(method)) {
            return doPost(method, POST, imFeign);
        } else if (findPut(method)) {
            return doPost(method, PUT, imFeign);
        } else if (findDel(method)) {
            return doPost(method, DEL, imFeign);
        }
        // Null means no advisor is added, so the method stays unintercepted.
        return null;
    }

    private NameMatchMethodPointcutAdvisor doGet(Method method, ImFeign imFeign) {
        NameMatchMethodPointcutAdvisor advisor = new NameMatchMethodPointcutAdvisor();
        // The advisor matches by method name alone, so every method of the proxied class with this
        // name is routed through this advice.
        advisor.addMethodName(method.getName());
        advisor.setAdvice((MethodInterceptor) invocation -> {
            try {
                // 处理头, 先把接口头变量处理
                Map<String, String> header = new HashMap<>(16);
                // Static headers come from the GetMapping headers entries. For example,
                // 'Accept=text/plain' yields key Accept and value text/plain, while 'a=b=c' or
                // 'a=' split into three or one parts and are dropped.
                String[] headers = method.getAnnotation(GetMapping.class).headers();
                for (String cur : headers) {
                    String[] keyAndValue = cur.split("=");
                    if (keyAndValue.length == 2) {
                        header.put(keyAndValue[0], keyAndValue[1]);
                    }
                }

                // 入参逻辑
                Map<String, String> param = new HashMap<>(16);
                Map<String, String> pathVariableMap = new HashMap<>(16);
                Parameter[] parameters = method.getParameters();
                // 是否获取鉴权
                boolean authBearerFlag = false;
                for (int i = 0, parametersLength = parameters.length; i < parametersLength; i++) {
                    Parameter parameter = parameters[i];
                    for (Annotation annotation : parameter.getAnnotations()) {
                        // The key defaults to the reflected parameter name (arg0, arg1 and so on
                        // unless compiled with parameter names). A non-empty annotation value
                        // overrides it.
                        String key = parameter.getName();
                        Object value = invocation.getArguments()[i];
                        if (ImParam.class == annotation.annotationType()) {
                            ImParam imParam = parameter.getAnnotation(ImParam.class);
                            String v = imParam.value();
                            if (!v.isEmpty()) {
                                key = v;
                            }
                            // A null argument makes toString throw, and the catch below then turns
                            // the call into a direct invocation on the target.
                            param.put(key, value.toString());
                        }
                        if (PathVariable.class == annotation.annotationType()) {
                            PathVariable pathVariable = parameter.getAnnotation(PathVariable.class);
                            if (StringUtils.isNotBlank(pathVariable.value())) {
                                key = pathVariable.value();
                            }
                            pathVariableMap.put(key, value.toString());
                        }
                        if (AuthBasic.class == annotation.annotationType()) {
                            AuthBasic authBasic = parameter.getAnnotation(AuthBasic.class);
                            // Basic auth passes the raw argument and the annotation's type to
                            // HttpUtil, which returns the header map used from here on.
                            header = HttpUtil.addAuthBasicHeader(header, invocation.getArguments()[i],
                                    authBasic.type());
                        }
                        if (AuthBearer.class == annotation.annotationType()) {
                            AuthBearer authBearer = parameter.getAnnotation(AuthBearer.class);
                            authBearerFlag = true;
                            // Bearer auth first builds a token from the argument and the client's
                            // systemCode through InterfaceAuthRepository, then adds it with the
                            // same header helper. The flag later tags the request with the
                            // systemCode.
                            String token = interfaceAuthRepository
                                    .buildSimpleBearerToken(invocation.getArguments()[i], imFeign.systemCode(), false);
                            header = HttpUtil.addAuthBasicHeader(header, token, authBearer.type());
                        }
                    }
                }

                // 调用逻辑
                // 公共api走公共逻辑
                if (imFeign.isPublic()) {
                    // Public clients issue a direct GET: the URL comes from getUrl with type 0 and
                    // the collected path variables, and query parameters come from @ImParam
                    // arguments.
                    RequestVO requestVO = HttpUtil.getBuild(getUrl(method, GET, imFeign, pathVariableMap), param, header);
                    if (authBearerFlag) {
                        requestVO.setSystemCode(imFeign.systemCode());
                    }
                    // 处理list类型数据
                    if (method.getReturnType().equals(List.class)) {
                        // For a List return, the generic type (for example List<OrderVO>) is
                        // passed so the element type survives deserialization; other returns use
                        // the raw class.
                        return HttpUtil.invoke(requestVO, method.getGenericReturnType());
                    }
                    return HttpUtil.invoke(requestVO, method.getReturnType());
                } else {
                    // 非公共api走SDK调用
                    RequestPayloadDTO requestPayloadDTO = new RequestPayloadDTO();
                    requestPayloadDTO.setHeaderParamMap(header);
                    requestPayloadDTO.setRequestParamMap(param);
                    // The media type is the declared Content-Type header, or JSON with UTF-8 when
                    // none was declared.
                    requestPayloadDTO.setMediaType(header.getOrDefault("Content-Type", "application/json;charset=UTF-8"));
                    // The method must carry @ImCode. Without it, invokeBySDK dereferences null,
                    // and the catch falls back to the target.
                    ImCode imCode = method.getAnnotation(ImCode.class);
                    return invokeBySDK(requestPayloadDTO, imCode, method.getReturnType());
                }
            } catch (Exception e) {
                LOGGER.debug(e.getMessage(), e);
                // Any exception while building or sending the request is logged at debug level,
                // and the call is replayed reflectively on the original bean with the same
                // arguments.
                return AopUtils.invokeJoinpointUsingReflection(invocation.getThis(), invocation.getMethod(),
                        invocation.getArguments());
            }
        });
        return advisor;
    }

    private <T> T invokeBySDK(RequestPayloadDTO requestPayloadDTO, ImCode imCode, Class<T> tClass) {
        // 请求体设置为{}
        requestPayloadDTO.setPayload("{}");
        String response = interfaceInvokeSdk.invoke(imCode.namespace(),
                imCode.serverCode(), imCode.interfaceCode(),
                requestPayloadDTO).getPayload();
        // String returns get the raw payload. Anything else is parsed as a JSON object and mapped
        // onto tClass, so a JSON array or non-JSON payload throws and triggers the caller's
        // fallback.
        if (tClass.equals(String.class)) {
            return (T) response;
        }
        JSONObject jsonObject = JSON.parseObject(response);
        return jsonObject.toJavaObject(tClass);
    }

    /**
     * 获取第三方接口地址
     *
     * @param method      method
     * @param type        类型
     * @param imFeign     imFeign对象
     * @param placeholder 替换参数
     * @return String
     */
    private String getUrl(Method method, int type, ImFeign imFeign, Map<String, String> placeholder) {
        ImCode imCode = method.getAnnotation(ImCode.class);
        // The annotation's baseUrl may hold ${...} placeholders, which are resolved from the
        // environment; unresolvable ones are left as written.
        String baseUrl = environment.resolvePlaceholders(imFeign.baseUrl());
        if (Objects.nonNull(imCode)) {
            // With @ImCode, the URL points at the generic invoke endpoint, with the three codes as
            // query values, and the mapping path and path variables are ignored.
            return baseUrl + MessageFormat.format("/hitf/v1/rest/invoke?namespace={0}&serverCode={1}&interfaceCode={2}",
                    imCode.namespace(), imCode.serverCode(), imCode.interfaceCode());
        }
        // A non-blank systemCode replaces the configured baseUrl with the one stored for that
        // system. A blank lookup result aborts with CommonException, which the advice turns into a
        // fallback call.
        if (StringUtils.isNotBlank(imFeign.systemCode())) {
            baseUrl = apiSystemRepository.getBaseUrl(imFeign.systemCode());
            if (StringUtils.isBlank(baseUrl)) {
                throw new CommonException("error.hsop-boot.interface.error", "baseUrl is null");
            }
        }
        String url;
        // Type codes 0 to 3 select the GET, POST, PUT or DELETE mapping, and only its first path
        // is appended, so a mapping without a path value throws here. Any other code returns an
        // empty string.
        switch (type) {
            case GET:
                url = baseUrl + method.getAnnotation(GetMapping.class).value()[0];
                break;
            case POST:
                url = baseUrl + method.getAnnotation(PostMapping.class).value()[0];
                break;
            case PUT:
                url = baseUrl + method.getAnnotation(PutMapping.class).value()[0];
                break;
            case DEL:
                url = baseUrl + method.getAnnotation(DeleteMapping.class).value()[0];
                break;
            default:
                return "";
        }
        // Placeholders in the path are filled from the map built out of @PathVariable arguments.
        return UrlUtil.buildUrl(url, placeholder);
    }

    private NameMatchMethodPointcutAdvisor doPost(final Method method, final int type, final ImFeign imFeign) {
        NameMatchMethodPointcutAdvisor advisor = new NameMatchMethodPointcutAdvisor();
        advisor.addMethodName(method.getName());
        advisor.setAdvice((MethodInterceptor) invocation -> {
            try {
                // 处理头, 按请求类型取对应注解
                Map<String, String> header = new HashMap<>(16);
                String[] headers;
                // Type 1 and any unknown code read the PostMapping headers, so the annotation read
                // here must match the one proxyMethod found.
                switch (type) {
                    case PUT:
                        headers = method.getAnnotation(PutMapping.class).headers();
                        break;
                    case DEL:
                        headers = method.getAnnotation(DeleteMapping.class).headers();
                        break;
                    default:
                        headers = method.getAnnotation(PostMapping.class).headers();
                        break;
                }
                for (String cur : headers) {
                    String[] keyAndValue = cur.split("=");
                    if (keyAndValue.length == 2) {
                        header.put(keyAndValue[0], keyAndValue[1]);
                    }
                }

                // 入参逻辑
                Parameter[] parameters = method.getParameters();
                // Only one body is sent. If several parameters carry @RequestBody the last one
                // wins, and a MultipartFile body is also recorded in the file map under its
                // parameter name.
                Object requestBody = null;
                Map<String, MultipartFile> fileMap = new HashMap<>();
                Map<String, String> formData = new HashMap<>(16);
                Map<String, String> pathVariableMap = new HashMap<>(16);
                // 是否获取鉴权
                boolean authBearerFlag = false;
                for (int i = 0, parametersLength = parameters.length; i < parametersLength; i++) {
                    Parameter parameter = parameters[i];
                    for (Annotation annotation : parameter.getAnnotations()) {
                        if (AuthBasic.class == annotation.annotationType()) {
                            AuthBasic authBasic = (AuthBasic) annotation;
                            header = HttpUtil.addAuthBasicHeader(header, invocation.getArguments()[i],
                                    authBasic.type());
                        }
                        if (AuthBearer.class == annotation.annotationType()) {
                            AuthBearer authBearer = parameter.getAnnotation(AuthBearer.class);
                            authBearerFlag = true;
                            String token = interfaceAuthRepository
                                    .buildSimpleBearerToken(invocation.getArguments()[i], imFeign.systemCode(), false);
                            header = HttpUtil.addAuthBasicHeader(header, token, authBearer.type());
                        }
                        if (RequestBody.class == annotation.annotationType()) {
                            requestBody = invocation.getArguments()[i];
                            if (requestBody instanceof MultipartFile) {
                                fileMap.put(parameter.getName(), (MultipartFile) requestBody);
                            }
                        }
                        if (RequestParam.class == annotation.annotationType()) {
                            // Form fields are keyed by the reflected parameter name, ignoring the
                            // RequestParam value. The argument is cast to String, so a non-String
                            // argument throws and leads to the fallback.
                            formData.put(parameter.getName(), (String) invocation.getArguments()[i]);
                        }
                        if (ImParam.class == annotation.annotationType()) {
                            ImParam imParam = (ImParam) annotation;
                            // Unlike @RequestParam, a non-empty @ImParam value replaces the
                            // parameter name as the form-field key.
                            String name = StringUtil.isEmpty(imParam.value()) ? parameter.getName() : imParam.value();
                            formData.put(name, (String) invocation.getArguments()[i]);
                        }
                        if (PathVariable.class == annotation.annotationType()) {
                            String key = parameter.getName();
                            PathVariable pathVariable = parameter.getAnnotation(PathVariable.class);
                            if (StringUtils.isNotBlank(pathVariable.value())) {
                                key = pathVariable.value();
                            }
                            pathVariableMap.put(key, invocation.getArguments()[i].toString());
                        }
                    }
                }

                // 调用逻辑
                // 公共api走公共逻辑
                if (imFeign.isPublic()) {
                    // postBuild receives the type code, which picks the request method, the URL for
                    // this type code, the declared Content-Type (JSON with UTF-8 by default), the
                    // body, form fields, files and headers.
                    RequestVO requestVO = HttpUtil.postBuild(type, getUrl(method, type, imFeign, pathVariableMap),
                            header.getOrDefault("Content-Type", "application/json;charset=UTF-8"),
                            requestBody, formData, fileMap, header);
                    if (authBearerFlag) {
                        requestVO.setSystemCode(imFeign.systemCode());
                    }
                    // 处理list类型数据
                    if (method.getReturnType().equals(List.class)) {
                        return HttpUtil.invoke(requestVO, method.getGenericReturnType());
                    }
                    return HttpUtil.invoke(requestVO, method.getReturnType());
                } else {
                    // 非公共接口不支持 post put delete
                    throw new CommonException("error.hsop-boot.interface.error");
                }
            } catch (Exception e) {
                LOGGER.debug(e.getMessage(), e);
                // The CommonException thrown for non-public clients is also caught here, so
                // non-public POST, PUT and DELETE calls always end up on the target method.
                return AopUtils.invokeJoinpointUsingReflection(invocation.getThis(), invocation.getMethod(),
                        invocation.getArguments());
            }
        });

        return advisor;
    }
}
